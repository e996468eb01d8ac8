package unnamed;

/** A session of a SessionPool, known by identity. */
public final class SessionRef {
}
