package unnamed;

public final class StateNotifier implements Runnable {
    public final hi1 target;
    public final boolean enabled;
    public final boolean forced;

    /**
     * Flags are fixed at construction, so run() always passes the values captured then.
     */
    public StateNotifier(hi1 target, boolean enabled, boolean forced) {
        this.target = target;
        this.enabled = enabled;
        this.forced = forced;
    }

    @Override
    public final void run() {
        ha1.a(this.target.a, this.enabled, this.forced);
    }
}
