package unnamed;

/** An immutable run of bytes. */
public final class ByteSequence {
    public final byte[] data;

    public ByteSequence(byte[] data) {
        this.data = data;
    }
}
