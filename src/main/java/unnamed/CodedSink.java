package unnamed;

/** Writes protobuf wire format into a fixed byte array; wrapper is the field writer over this sink. */
public final class CodedSink {
    public final byte[] buffer;
    public int position;
    public final ManifestAndTrackHelper wrapper = new ManifestAndTrackHelper(this);

    public CodedSink(byte[] buffer) {
        this.buffer = buffer;
    }

    public void writeTag(int field, int wireType) throws OutputFullException {
        writeUInt32NoTag((field << 3) | wireType);
    }

    /** Writes value as a varint: seven bits a byte, low bits first, top bit set on all but the last. */
    public void writeUInt32NoTag(int value) throws OutputFullException {
        try {
            while ((value & ~0x7F) != 0) {
                buffer[position++] = (byte) ((value & 0x7F) | 0x80);
                value >>>= 7;
            }
            buffer[position++] = (byte) value;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new OutputFullException(e);
        }
    }
}
