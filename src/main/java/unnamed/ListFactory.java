package unnamed;

import java.util.Collections;
import java.util.List;

/** Immutable lists. */
public final class ListFactory {
    /** The first size items of items, sharing the array. */
    public static ArrayPrefixList fromArray(int size, Object[] items) {
        return new ArrayPrefixList(items, size);
    }

    public static List<String> single(String item) {
        return Collections.singletonList(item);
    }
}
