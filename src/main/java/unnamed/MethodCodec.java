package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The Flutter standard method codec over MessageCodecs.STANDARD: a call is its method name and
 * arguments; a reply envelope is 0 and the result, or 1 and the error code, message and details.
 */
public final class MethodCodec {
    public static final MethodCodec STANDARD = new MethodCodec();

    public ByteBuffer encodeMethodCall(ChannelCall call) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MessageCodecs.writeValue(out, call.primary);
        MessageCodecs.writeValue(out, call.secondary);
        return MessageCodecs.toBuffer(out);
    }

    public ChannelCall decodeMethodCall(ByteBuffer message) {
        message.order(ByteOrder.LITTLE_ENDIAN);
        Object method = MessageCodecs.readValue(message);
        Object arguments = MessageCodecs.readValue(message);
        if (method instanceof String && !message.hasRemaining()) {
            return new ChannelCall(method, arguments);
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        MessageCodecs.writeValue(out, result);
        return MessageCodecs.toBuffer(out);
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        MessageCodecs.writeValue(out, code);
        MessageCodecs.writeValue(out, message);
        MessageCodecs.writeValue(out, details);
        return MessageCodecs.toBuffer(out);
    }

    /** Hands a reply envelope's result or error to the given result. */
    public void decodeEnvelope(ByteBuffer envelope, ChannelResult result) {
        envelope.order(ByteOrder.LITTLE_ENDIAN);
        byte flag = envelope.get();
        Object value = MessageCodecs.readValue(envelope);
        if (flag == 0 && !envelope.hasRemaining()) {
            result.success(value);
            return;
        }
        if (flag == 1) {
            Object message = MessageCodecs.readValue(envelope);
            Object details = MessageCodecs.readValue(envelope);
            if (value instanceof String && (message == null || message instanceof String) && !envelope.hasRemaining()) {
                result.error((String) value, (String) message, details);
                return;
            }
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }
}
