package unnamed;

import java.util.Arrays;

/**
 * Keeps items in contents[0, size). Once forceCopy is set, contents is shared with a built list,
 * so the next append copies it first.
 */
public abstract class ArrayBackedBuilder extends CollectionBuilder {
    public Object[] contents;
    public int size;
    public boolean forceCopy;

    public ArrayBackedBuilder(int initialCapacity) {
        contents = new Object[initialCapacity];
    }

    public final void append(Object item) {
        if (contents.length == size) {
            contents = Arrays.copyOf(contents, Math.max(size + 1, size + (size >> 1) + 1));
            forceCopy = false;
        } else if (forceCopy) {
            contents = contents.clone();
            forceCopy = false;
        }
        contents[size++] = item;
    }
}
