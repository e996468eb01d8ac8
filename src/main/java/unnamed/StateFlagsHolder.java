package unnamed;

/** Holds the StateFlags that a StateNotifier updates. */
public final class StateFlagsHolder {
    public final StateFlags flags;

    public StateFlagsHolder(StateFlags flags) {
        this.flags = flags;
    }
}
