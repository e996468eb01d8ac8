/*
 * Runnable that, when run, passes the target's flags and the captured enabled and forced values to
 * StateFlags.set.
 */
package unnamed;

public final class StateNotifier implements Runnable {
    public final StateFlagsHolder target;
    public final boolean enabled;
    public final boolean forced;

    public StateNotifier(StateFlagsHolder target, boolean enabled, boolean forced) {
        this.target = target;
        this.enabled = enabled;
        this.forced = forced;
    }

    @Override
    public final void run() {
        StateFlags.set(this.target.flags, this.enabled, this.forced);
    }
}
