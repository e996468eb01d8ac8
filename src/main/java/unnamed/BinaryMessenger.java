package unnamed;

import java.nio.ByteBuffer;

/**
 * The engine's binary messenger: sends encoded messages to the Dart side and hands what arrives on a
 * channel to the handler set for it (a null handler clears it), on the main thread.
 */
public interface BinaryMessenger {
    default void setMessageHandler(String channel, BinaryMessageHandler handler) {
        setMessageHandler(channel, handler, null);
    }

    void setMessageHandler(String channel, BinaryMessageHandler handler, BackgroundQueue queue);

    /** Makes a new serial task queue. */
    BackgroundQueue makeBackgroundTaskQueue(BackgroundQueue options);

    default void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    void send(String channel, ByteBuffer message, BinaryReply reply);
}
