package unnamed;

/** A suspend function's frame, running in its completion's context. */
public abstract class ContinuationImpl extends BaseContinuation {
    public ContinuationImpl(Continuation completion) {
        super(completion);
    }
}
