package unnamed;

/**
 * Each implementation exposes a value together with its ub1 source.
 */
public interface TypedValue {
    Object getValue();

    ub1 getSource();
}
