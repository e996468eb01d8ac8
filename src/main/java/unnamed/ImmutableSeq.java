/*
 * Wraps a fixed array as a read-only random-access list, with get and size reading the array
 * directly. AbstractList's mutators are not overridden, so they throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

/** An immutable list. */
public final class ImmutableSeq extends AbstractList implements RandomAccess {
    public static final ImmutableSeq EMPTY = new ImmutableSeq(new Object[0]);

    public final Object[] items;

    /**
     * Keeps the caller's array as is, so later writes to it show through the list.
     */
    public ImmutableSeq(Object[] items) {
        this.items = items;
    }

    /**
     * Clones first, so the list does not share the caller's array.
     */
    public static ImmutableSeq copyOf(Object[] items) {
        return new ImmutableSeq(items.clone());
    }

    public static SeqBuilder builder() {
        return new SeqBuilder(4);
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
