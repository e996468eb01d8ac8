package unnamed;

public abstract class MessageBuilder implements Cloneable {
    public LiteMessage instance;
    public final LiteMessage defaultInstance;

    /**
     * The default instance must be immutable. The builder starts from a mutable copy of it, and a
     * mutable default fails construction.
     */
    public MessageBuilder(LiteMessage defaultInstance) {
        this.defaultInstance = defaultInstance;
        if (!defaultInstance.isMutable()) {
            this.instance = defaultInstance.newMutableInstance();
        } else {
            Logger.fail("Default instance must be immutable.");
            throw null;
        }
    }

    /**
     * Same as buildPartial, but throws if the result is not initialized.
     */
    public final LiteMessage build() {
        LiteMessage result = buildPartial();
        if (!LiteMessage.isInitialized(result, true)) {
            throw new MessageNotInitializedException();
        }
        return result;
    }

    /**
     * Freezes the instance in place and returns it, so later edits go through ensureMutable to
     * copy it first.
     */
    public final LiteMessage buildPartial() {
        if (this.instance.isMutable()) {
            SchemaRegistry.INSTANCE.schemaFor(this.instance.getClass()).makeImmutable(this.instance);
            this.instance.markImmutable();
        }
        return this.instance;
    }

    // Copies a frozen message into a fresh mutable instance before further changes
    public final void ensureMutable() {
        if (!this.instance.isMutable()) {
            LiteMessage newInstance = this.defaultInstance.newMutableInstance();
            SchemaRegistry.INSTANCE.schemaFor(newInstance.getClass()).mergeFrom(newInstance, this.instance);
            this.instance = newInstance;
        }
    }

    /** The start of an out-of-range message, "prefix index middle"; the caller appends the length. */
    public static StringBuilder start(int index, String prefix, String middle) {
        return new StringBuilder(prefix).append(index).append(middle);
    }

    @Override
    public final Object clone() {
        // The new builder shares this builder's frozen instance, so each side copies before
        // changing it.
        MessageBuilder builder = (MessageBuilder) this.defaultInstance.invokeMethod(5);
        builder.instance = buildPartial();
        return builder;
    }
}
