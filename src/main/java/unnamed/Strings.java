package unnamed;

/** TextConcat.withText under the name MainActivity uses. */
public final class Strings {
    public static String concat(String first, String second) {
        return TextConcat.withText(first, second);
    }
}
