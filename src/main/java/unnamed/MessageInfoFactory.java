package unnamed;

/** Finds the schema of a message type; null when this factory does not know the type. */
public interface MessageInfoFactory {
    MessageSchema schemaFor(Class<?> type);
}
