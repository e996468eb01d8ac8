package unnamed;

/** A state that any update replaces. */
public final class ReplaceableState extends PriorityState {
    public ReplaceableState(int level) {
        super(level);
    }
}
