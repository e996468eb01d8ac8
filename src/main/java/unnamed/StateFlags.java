package unnamed;

/** A pair of state flags, set together. */
public final class ha1 {
    public boolean enabled;
    public boolean forced;

    public static void a(ha1 target, boolean enabled, boolean forced) {
        target.enabled = enabled;
        target.forced = forced;
    }
}
