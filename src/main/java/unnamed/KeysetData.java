package unnamed;

/** The keys of a keyset; nothing here adds or reads any. */
public final class KeysetData {
}
