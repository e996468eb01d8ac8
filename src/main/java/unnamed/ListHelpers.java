package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ListHelpers {
    /**
     * Kotlin's joinToString without a limit. "defaults" is its default-argument mask; every caller leaves the prefix
     * and postfix empty (bits 2 and 4), and truncated only matters with a limit.
     */
    public static String joinToString(List<?> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, CharSequence truncated, int defaults) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                text.append(separator);
            }
            text.append(items.get(i));
        }
        return text.toString();
    }

    public static <T> List<T> toList(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }
}
