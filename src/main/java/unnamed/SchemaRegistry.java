/*
 * Caches one MessageSchema per class and asks the factory only when a class is first requested.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/** The schema of each message type, found once through the composite factory of ManifestAndTrackHelper(0). */
public final class SchemaRegistry {
    public static final SchemaRegistry INSTANCE = new SchemaRegistry();

    private final MessageInfoFactory factory = (MessageInfoFactory) new ManifestAndTrackHelper(0).delegate;
    private final ConcurrentHashMap<Class<?>, MessageSchema> schemas = new ConcurrentHashMap<>();

    public MessageSchema schemaFor(Class<?> type) {
        // computeIfAbsent stores nothing when the function throws, so a type with no schema fails
        // again on every request instead of being cached.
        return schemas.computeIfAbsent(type, t -> {
            MessageSchema schema = factory.schemaFor(t);
            if (schema == null) {
                throw new IllegalArgumentException("No schema for " + t.getName());
            }
            return schema;
        });
    }
}
