package unnamed;

import java.util.HashMap;

/** Shared sessions and how many holders each has. */
public final class SessionPool {
    public final HashMap<SessionRef, SessionEntry> sessions = new HashMap<>();
}
