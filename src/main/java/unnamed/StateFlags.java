package unnamed;

/** A pair of state flags, set together. */
public final class StateFlags {
    public boolean enabled;
    public boolean forced;

    public static void set(StateFlags target, boolean enabled, boolean forced) {
        target.enabled = enabled;
        target.forced = forced;
    }
}
