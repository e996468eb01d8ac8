package unnamed;

import java.nio.ByteBuffer;

/** Takes the encoded reply to a binary message; null is the empty reply. */
public interface BinaryReply {
    void reply(ByteBuffer reply);
}
