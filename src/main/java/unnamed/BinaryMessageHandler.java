package unnamed;

import java.nio.ByteBuffer;

/** Handles the encoded messages that arrive on one channel of the engine's messenger. */
public interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
}
