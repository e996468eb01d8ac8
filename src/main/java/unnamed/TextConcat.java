/*
 * Joins text with an int or a string; a null argument appears as "null", as Java concatenation
 * does.
 */
package unnamed;

/** String joins used in messages. */
public final class TextConcat {
    private TextConcat() {
    }

    public static String withInt(String text, int value) {
        return text + value;
    }

    public static String withText(String text, String value) {
        return text + value;
    }
}
