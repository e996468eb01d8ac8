package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * A named channel on the engine's messenger: a method channel (standard method codec), or with a
 * message codec a basic message channel. Its handler gets ChannelCalls or decoded messages.
 */
public class MethodChannel implements BinaryMessageHandler {
    public final BinaryMessenger messenger;
    public final String name;
    public final StandardMessageCodec codec;
    public IncomingMessageHandler handler;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, null, null);
    }

    /** The queue is not used: the messenger runs every channel's messages on the main thread. */
    public MethodChannel(BinaryMessenger messenger, String name, StandardMessageCodec codec, BackgroundQueue queue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Invokes a method on the Dart side; every caller passes a null callback, so no answer is awaited. */
    public void invokeMethod(String method, Object arguments, Object callback) {
        messenger.send(name, StandardMethodCodec.STANDARD.encodeMethodCall(new ChannelCall(method, arguments)), null);
    }

    public void setCallHandler(IncomingMessageHandler handler) {
        this.handler = handler;
        messenger.setMessageHandler(name, handler == null ? null : this);
    }

    @Override
    public void onMessage(ByteBuffer message, BinaryReply reply) {
        if (codec != null) {
            handler.handleMethodCall(codec.decodeMessage(message), value -> reply.reply(codec.encodeMessage(value)));
            return;
        }
        StandardMethodCodec methods = StandardMethodCodec.STANDARD;
        try {
            handler.handleMethodCall(methods.decodeMethodCall(message), new ChannelResult() {
                @Override
                public void success(Object result) {
                    reply.reply(methods.encodeSuccessEnvelope(result));
                }

                @Override
                public void error(String code, String errorMessage, Object details) {
                    reply.reply(methods.encodeErrorEnvelope(code, errorMessage, details));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            });
        } catch (RuntimeException e) {
            Log.e("MethodChannel#" + name, "Failed to handle method call", e);
            reply.reply(methods.encodeErrorEnvelope("error", e.getMessage(), null));
        }
    }
}
