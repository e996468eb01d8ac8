/*
 * Gives a read-only list view of an array's first size slots. It keeps the array reference as
 * given, so later writes to those slots show through the list.
 */
package unnamed;

import java.util.AbstractList;

/** An immutable list over the first size items of an array. */
public final class ArrayPrefixList extends AbstractList<Object> {
    private final Object[] items;
    private final int size;

    public ArrayPrefixList(Object[] items, int size) {
        this.items = items;
        this.size = size;
    }

    @Override
    public Object get(int index) {
        // The check is against size, not items.length, so slots past the prefix stay hidden even
        // when the array is longer.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        return items[index];
    }

    @Override
    public int size() {
        return size;
    }
}
