package unnamed;

import java.util.Collection;

public final class SizeHelpers {
    /** The size of a collection (every caller passes one), as a capacity to start from. */
    public static int defaultSize(Iterable<?> items) {
        return ((Collection<?>) items).size();
    }
}
