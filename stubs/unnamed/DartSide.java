// Stands in for the Dart side of the Flutter engine: calls into the app's channels, keeps what the app sends (answered empty).
package unnamed;

import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

public final class DartSide {
    public final EngineMessenger engine;
    /** Run while waiting for the app; the host sets it to run the main looper's due tasks as well. */
    public Runnable pump = () -> LockSupport.parkNanos(10_000_000L);
    public long timeoutMs = 20_000L;
    /** What the app sent, in order: channel and the decoded ChannelCall, else the message's bytes. */
    public final List<Map.Entry<String, Object>> inbox = new CopyOnWriteArrayList<>();

    public DartSide(EngineMessenger engine) {
        this.engine = engine;
        engine.flutterJni.dart = this;
    }

    /** Invokes a method on a method channel and waits for the answer. */
    public Reply invoke(String channel, String method, Object arguments) {
        return call(channel, StandardMethodCodec.STANDARD.encodeMethodCall(new ChannelCall(method, arguments)), null);
    }

    /** Sends a message on a basic message channel (standard codec) and waits for the decoded reply. */
    public Reply send(String channel, Object message) {
        return call(channel, StandardMessageCodec.STANDARD.encodeMessage(message), StandardMessageCodec.STANDARD);
    }

    /** Runs the pump until the condition holds or timeoutMs passes; tells whether it holds. */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump.run();
        }
        return true;
    }

    /** What the app sent on one channel, in order. */
    public List<Object> received(String channel) {
        List<Object> messages = new ArrayList<>();
        for (Map.Entry<String, Object> entry : inbox) {
            if (entry.getKey().equals(channel)) {
                messages.add(entry.getValue());
            }
        }
        return messages;
    }

    /** A message from the app (through FlutterJNI); no Dart handler answers it. */
    public void receive(String channel, ByteBuffer message, BinaryReply reply) {
        ByteBuffer bytes = carried(message);
        Object value;
        try {
            value = StandardMethodCodec.STANDARD.decodeMethodCall(bytes);
        } catch (RuntimeException e) {
            byte[] raw = new byte[bytes.limit()];
            bytes.position(0);
            bytes.get(raw);
            value = raw;
        }
        inbox.add(new AbstractMap.SimpleImmutableEntry<>(channel, value));
        if (reply != null) {
            engine.mainHandler.post(() -> reply.reply(null));
        }
    }

    private Reply call(String channel, ByteBuffer message, StandardMessageCodec codec) {
        Reply reply = new Reply();
        engine.handleMessageFromDart(channel, carried(message), answer -> {
            ByteBuffer bytes = carried(answer);
            if (codec != null) {
                reply.success(codec.decodeMessage(bytes));
            } else if (bytes == null) {
                reply.notImplemented();
            } else {
                StandardMethodCodec.STANDARD.decodeEnvelope(bytes, reply);
            }
        });
        waitFor(() -> reply.done);
        return reply;
    }

    /** The bytes as the engine carries them: the sent buffer up to its position, in a new buffer. */
    private static ByteBuffer carried(ByteBuffer sent) {
        if (sent == null) {
            return null;
        }
        ByteBuffer bytes = sent.duplicate().flip();
        return ByteBuffer.allocateDirect(bytes.remaining()).put(bytes).flip();
    }

    /** An answer: done when it came; code is set for an error; empty for not implemented. */
    public static final class Reply implements ChannelResult {
        public volatile boolean done;
        public boolean empty;
        public Object result;
        public String code;
        public String message;
        public Object details;

        @Override
        public void success(Object result) {
            this.result = result;
            done = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
            done = true;
        }

        @Override
        public void notImplemented() {
            empty = true;
            done = true;
        }
    }
}
