package unnamed;

/**
 * Each implementation exposes a value together with its source (a ValueSource).
 */
public interface TypedValue {
    Object getValue();

    ValueSource getSource();
}
