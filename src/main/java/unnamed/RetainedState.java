package unnamed;

/** A state that is kept against any update. */
public final class RetainedState extends PriorityState {
    public RetainedState(int level) {
        super(level);
    }
}
