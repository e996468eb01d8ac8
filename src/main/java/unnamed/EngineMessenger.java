package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's messenger: sends to the Dart side through FlutterJNI, and runs each message from the
 * Dart side with its channel's handler on the main thread, whatever queue was given (no handler, or a
 * handler that throws: an empty reply).
 */
public final class EngineMessenger implements BinaryMessenger {
    public final FlutterJNI flutterJni;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

    public EngineMessenger(FlutterJNI flutterJni) {
        this.flutterJni = flutterJni;
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler, BackgroundQueue queue) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public BackgroundQueue makeBackgroundTaskQueue(BackgroundQueue options) {
        return mainHandler::post;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply reply) {
        flutterJni.dispatchPlatformMessage(channel, message, reply);
    }

    public void handleMessageFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        Runnable task = () -> {
            if (handler == null) {
                reply.reply(null);
                return;
            }
            try {
                handler.onMessage(message, reply);
            } catch (RuntimeException e) {
                Log.e("DartMessenger", "Uncaught exception in binary message listener", e);
                reply.reply(null);
            }
        };
        mainHandler.post(task);
    }
}
