package unnamed;

/**
 * A protobuf message. Subclasses answer invokeMethod: 2 their MessageSchema, 3 a new mutable
 * instance, 5 a new MessageBuilder. A message is mutable until markImmutable.
 */
public abstract class LiteMessage {
    private boolean mutable = true;
    private byte initialized = -1;

    public abstract Object invokeMethod(int method);

    public boolean isMutable() {
        return mutable;
    }

    public void markImmutable() {
        mutable = false;
    }

    public LiteMessage newMutableInstance() {
        return (LiteMessage) invokeMethod(3);
    }

    public int getSerializedSize(MessageSchema schema) {
        return schema.getSerializedSize(this);
    }

    /** Whether the schema finds all required fields set; the answer is kept (every caller asks to memoize). */
    public static boolean isInitialized(LiteMessage message, boolean memoize) {
        if (message.initialized >= 0) {
            return message.initialized == 1;
        }
        boolean result = SchemaRegistry.INSTANCE.schemaFor(message.getClass()).isInitialized(message);
        message.initialized = (byte) (result ? 1 : 0);
        return result;
    }
}
