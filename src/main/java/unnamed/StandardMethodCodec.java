/*
 * Frames method calls and reply envelopes by writing and reading consecutive values with
 * StandardMessageCodec's static helpers. A call is two values. A success envelope is a flag byte 0
 * and one value, and an error envelope is flag 1 and three values. Each decoder sets little-endian
 * order itself and rejects trailing bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The Flutter standard method codec over StandardMessageCodec.STANDARD: a call is its method name and
 * arguments; a reply envelope is 0 and the result, or 1 and the error code, message and details.
 */
public final class StandardMethodCodec {
    public static final StandardMethodCodec STANDARD = new StandardMethodCodec();

    public ByteBuffer encodeMethodCall(ChannelCall call) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The primary value is written first and is read back as the method name, then the
        // secondary is read back as the arguments.
        StandardMessageCodec.writeValue(out, call.primary);
        StandardMessageCodec.writeValue(out, call.secondary);
        return StandardMessageCodec.toBuffer(out);
    }

    public ChannelCall decodeMethodCall(ByteBuffer message) {
        message.order(ByteOrder.LITTLE_ENDIAN);
        Object method = StandardMessageCodec.readValue(message);
        Object arguments = StandardMessageCodec.readValue(message);
        if (method instanceof String && !message.hasRemaining()) {
            return new ChannelCall(method, arguments);
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The flag byte counts toward the result's double alignment, and decodeEnvelope reads it
        // before the value, so the positions agree.
        out.write(0);
        StandardMessageCodec.writeValue(out, result);
        return StandardMessageCodec.toBuffer(out);
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        StandardMessageCodec.writeValue(out, code);
        // A null message is written as tag 0, and decodeEnvelope accepts it.
        StandardMessageCodec.writeValue(out, message);
        StandardMessageCodec.writeValue(out, details);
        return StandardMessageCodec.toBuffer(out);
    }

    /** Hands a reply envelope's result or error to the given result. */
    public void decodeEnvelope(ByteBuffer envelope, ChannelResult result) {
        envelope.order(ByteOrder.LITTLE_ENDIAN);
        // An empty envelope fails here with BufferUnderflowException.
        byte flag = envelope.get();
        // This first value is the result for flag 0 or the error code for flag 1.
        Object value = StandardMessageCodec.readValue(envelope);
        // A success envelope with trailing bytes, or any flag other than 0 or 1, falls through to
        // the exception.
        if (flag == 0 && !envelope.hasRemaining()) {
            result.success(value);
            return;
        }
        if (flag == 1) {
            Object message = StandardMessageCodec.readValue(envelope);
            Object details = StandardMessageCodec.readValue(envelope);
            if (value instanceof String && (message == null || message instanceof String) && !envelope.hasRemaining()) {
                result.error((String) value, (String) message, details);
                return;
            }
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }
}
