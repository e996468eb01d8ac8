/*
 * Static helpers: null-safe equality, and a prefix test that can ignore case and is false when the
 * prefix is longer than the text.
 */
package unnamed;

import java.util.Objects;

public class StringUtils {
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
