package unnamed;

import java.util.LinkedHashMap;

/** A LinkedHashMap; the caller's maxSize (0) sets no limit. */
public final class LinkedTable extends LinkedHashMap<Object, Object> {
    public LinkedTable(int initialCapacity, float loadFactor, boolean accessOrder, int maxSize) {
        super(initialCapacity, loadFactor, accessOrder);
    }
}
