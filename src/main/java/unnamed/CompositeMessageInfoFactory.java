package unnamed;

/** Asks its factories in order; the first schema found wins. */
public final class CompositeMessageInfoFactory implements MessageInfoFactory {
    public MessageInfoFactory[] factories;

    @Override
    public MessageSchema schemaFor(Class<?> type) {
        for (MessageInfoFactory factory : factories) {
            MessageSchema schema = factory.schemaFor(type);
            if (schema != null) {
                return schema;
            }
        }
        return null;
    }
}
