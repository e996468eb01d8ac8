/*
 * Throws unchecked exceptions when a condition fails. Bad arguments raise
 * IllegalArgumentException, and failState always raises IllegalStateException.
 */
package unnamed;

public final class Checks {
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /** The template's %s takes the value. */
    public static void checkArgumentFormatted(boolean expression, String template, long value) {
        if (!expression) {
            // String.format runs only on failure, so a passing check does no formatting.
            throw new IllegalArgumentException(String.format(template, value));
        }
    }

    public static void failState() {
        throw new IllegalStateException();
    }
}
