package unnamed;

/** Kotlin string helpers; startsWith is inherited from StringUtils. */
public final class TextOps extends StringUtils {
    /** Null-safe, like Kotlin's equals(other, ignoreCase = true). */
    public static boolean equalsIgnoreCase(String text, String other) {
        return text == null ? other == null : text.equalsIgnoreCase(other);
    }

    public static String replaceText(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }

    public static String replaceChar(String text, char target, char replacement) {
        return text.replace(target, replacement);
    }
}
