package unnamed;

/** INITIAL: the state before any update; any state replaces it. */
public final class PriorityStates {
    public static final PriorityState INITIAL = new PriorityState(0);
}
