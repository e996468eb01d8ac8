package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** A LinkedHashMap that drops its eldest entry beyond maxSize entries (0: no limit). */
public final class LinkedTable extends LinkedHashMap<Object, Object> {
    private final int maxSize;

    public LinkedTable(int initialCapacity, float loadFactor, boolean accessOrder, int maxSize) {
        super(initialCapacity, loadFactor, accessOrder);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return maxSize > 0 && size() > maxSize;
    }
}
