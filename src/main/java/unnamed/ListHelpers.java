package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ListHelpers {
    /**
     * Kotlin's joinToString without a limit: "defaults" is its default-argument mask, where bit 2
     * makes the prefix and bit 4 the postfix empty (truncated only matters with a limit).
     */
    public static String joinToString(List<?> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, CharSequence truncated, int defaults) {
        StringBuilder text = new StringBuilder((defaults & 2) != 0 ? "" : prefix);
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                text.append(separator);
            }
            text.append(items.get(i));
        }
        return text.append((defaults & 4) != 0 ? "" : postfix).toString();
    }

    public static <T> List<T> toList(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }
}
