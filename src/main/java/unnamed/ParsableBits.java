package unnamed;

/** Big-endian reads of bit fields from a byte array. */
public final class ParsableBits {
    public byte[] data = new byte[0];
    public int limit;
    /** Position in bits from the start of data. */
    public int bitPosition;

    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        bitPosition = 0;
    }

    public void skipBits(int count) {
        bitPosition += count;
    }

    /** Reads up to 32 bits, the first bit read being the highest. */
    public int readBits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++, bitPosition++) {
            value = value << 1 | (data[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1;
        }
        return value;
    }
}
