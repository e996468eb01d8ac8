package unnamed;

import java.nio.ByteBuffer;

/**
 * The engine's binary messenger: sends encoded messages to the Dart side and hands what arrives on a
 * channel to the handler set for it (a null handler clears it), on the main thread.
 */
public interface Messenger {
    default void requestLoad(String channel, BinaryMessageHandler handler) {
        requestLoadWith(channel, handler, null);
    }

    void requestLoadWith(String channel, BinaryMessageHandler handler, BackgroundQueue queue);

    /** Makes a new serial task queue. */
    BackgroundQueue wrapSource(BackgroundQueue options);

    default void writeBuffer(String channel, ByteBuffer message) {
        writeBufferWith(channel, message, null);
    }

    void writeBufferWith(String channel, ByteBuffer message, BinaryReply reply);
}
