package unnamed;

/** Finds the schema of a message type; null when this factory does not know the type. */
public interface TinkInfoFactory {
    MessageSchema schemaFor(Class<?> type);
}
