/*
 * Static array helpers: one copies a range between object arrays, the other boxes a byte array
 * into a list of Byte.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayUtil extends Radix {
    public static final void copyRange(
            int destinationOffset,
            int startIndex,
            int endIndex,
            Object[] source,
            Object[] destination) {
        // Copies endIndex - startIndex elements, so startIndex 2 and endIndex 5 copy three items
        // starting at destinationOffset.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static List asByteList(byte[] bytes) {
        int length = bytes.length;
        // Empty input returns the shared EmptyItems instance and one byte returns a one-item list,
        // so only longer arrays get a new ArrayList.
        if (length == 0) {
            return EmptyItems.INSTANCE;
        }
        if (length == 1) {
            return ListUtils.listOf(Byte.valueOf(bytes[0]));
        }
        ArrayList list = new ArrayList(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            list.add(Byte.valueOf(bytes[i]));
        }
        return list;
    }
}
