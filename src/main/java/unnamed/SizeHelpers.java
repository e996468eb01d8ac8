package unnamed;

import java.util.Collection;

public final class SizeHelpers {
    /** The size of a collection, else 10, as a capacity to start from. */
    public static int defaultSize(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
