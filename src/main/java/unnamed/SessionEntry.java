package unnamed;

/** A pooled session's count of holders. */
public final class SessionEntry {
    public int refCount;
}
