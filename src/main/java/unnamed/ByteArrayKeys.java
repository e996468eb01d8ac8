package unnamed;

import java.nio.ByteBuffer;

public final class ByteArrayKeys {
    /** A key whose equals and hashCode follow the array's content. */
    public static Object toKey(byte[] bytes) {
        return ByteBuffer.wrap(bytes);
    }
}
