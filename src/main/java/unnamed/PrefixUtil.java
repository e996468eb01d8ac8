package unnamed;

import java.nio.ByteBuffer;

/** Output prefixes of keys: none, legacy/crunchy (0x00 then the key ID) or Tink (0x01 then the key ID). */
public final class PrefixUtil {
    public static final ByteSequence EMPTY_PREFIX = new ByteSequence(new byte[0]);

    public static ByteSequence legacyPrefix(Integer id) {
        return new ByteSequence(ByteBuffer.allocate(5).put((byte) 0).putInt(id).array());
    }

    public static ByteSequence tinkPrefix(Integer id) {
        return new ByteSequence(ByteBuffer.allocate(5).put((byte) 1).putInt(id).array());
    }
}
