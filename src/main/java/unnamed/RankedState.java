package unnamed;

/** A state that yields only to a state of a higher level. */
public final class RankedState extends PriorityState {
    public RankedState(int level) {
        super(level);
    }
}
