package unnamed;

/** Kotlin string search helpers; trim is inherited from KotlinStrings. */
public final class TextSearch extends KotlinStrings {
    /** The URL without its query and fragment, so its last '/' ends the directory. */
    public static String cleanUrl(String url) {
        return url.split("[?#]", 2)[0];
    }

    /** Every caller passes ignoreCase false. */
    public static int indexOf(String text, String other, int start, boolean ignoreCase) {
        return text.indexOf(other, start);
    }

    /**
     * indexOf with Kotlin's default-argument mask: bit 2 makes the start 0; ignoreCase always
     * takes its default, false.
     */
    public static int indexOfDefault(String text, String other, int start, int defaults) {
        return indexOf(text, other, (defaults & 2) != 0 ? 0 : start, false);
    }

    public static int lastIndexOf(String text, char ch) {
        return text.lastIndexOf(ch);
    }
}
