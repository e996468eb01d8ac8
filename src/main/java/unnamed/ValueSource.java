package unnamed;

/** The source of a TypedValue. */
public interface ValueSource {
}
