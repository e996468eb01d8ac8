package unnamed;

/** Asks its factories in order; the first schema found wins. */
public final class TinkCompositeInfoFactory implements TinkInfoFactory {
    public TinkInfoFactory[] factories;

    @Override
    public MessageSchema schemaFor(Class<?> type) {
        for (TinkInfoFactory factory : factories) {
            MessageSchema schema = factory.schemaFor(type);
            if (schema != null) {
                return schema;
            }
        }
        return null;
    }
}
