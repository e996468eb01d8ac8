package unnamed;

import java.util.BitSet;

/** One bit per child position, set for hidden children; insert and remove shift the bits above. */
public final class HiddenBitSet {
    private final BitSet bits = new BitSet();

    public boolean get(int index) {
        return bits.get(index);
    }

    public int countOnesBefore(int index) {
        return bits.get(0, index).cardinality();
    }

    public void insert(int index, boolean value) {
        BitSet above = bits.get(index, Math.max(index, bits.length()));
        bits.clear(index, Math.max(index, bits.length()));
        for (int i = above.nextSetBit(0); i >= 0; i = above.nextSetBit(i + 1)) {
            bits.set(index + 1 + i);
        }
        bits.set(index, value);
    }

    /** Removes the bit at index and returns whether it was set. */
    public boolean remove(int index) {
        boolean wasSet = bits.get(index);
        BitSet above = bits.get(index + 1, Math.max(index + 1, bits.length()));
        bits.clear(index, Math.max(index, bits.length()));
        for (int i = above.nextSetBit(0); i >= 0; i = above.nextSetBit(i + 1)) {
            bits.set(index + i);
        }
        return wasSet;
    }

    /** The bits, highest first, like Long.toBinaryString. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = bits.length() - 1; i >= 0; i--) {
            text.append(bits.get(i) ? '1' : '0');
        }
        return text.length() == 0 ? "0" : text.toString();
    }
}
