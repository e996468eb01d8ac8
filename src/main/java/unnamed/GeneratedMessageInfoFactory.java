package unnamed;

/**
 * Kind 0 (DEFAULT) knows every LiteMessage type with a no-argument constructor and asks an
 * instance for its schema; any other kind knows no type.
 */
public final class GeneratedMessageInfoFactory implements MessageInfoFactory {
    public static final GeneratedMessageInfoFactory DEFAULT = new GeneratedMessageInfoFactory(0);

    public final int kind;

    public GeneratedMessageInfoFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public MessageSchema schemaFor(Class<?> type) {
        if (kind != 0 || !LiteMessage.class.isAssignableFrom(type)) {
            return null;
        }
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (MessageSchema) ((LiteMessage) constructor.newInstance()).invokeMethod(2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot instantiate " + type.getName(), e);
        }
    }
}
