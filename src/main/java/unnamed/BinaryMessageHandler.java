package unnamed;

import java.nio.ByteBuffer;

/** Handles the encoded messages that arrive on one channel of the engine's messenger. */
public interface BinaryMessageHandler {
    void handleEventCall(ByteBuffer message, BinaryReply reply);
}
