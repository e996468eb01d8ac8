package unnamed;

public final class ContinuationWrapper extends ContinuationImpl {
    public final Coroutine outer;
    public Object result;
    public int resultBits;

    public ContinuationWrapper(Coroutine outer, ContinuationImpl continuation) {
        super(continuation);
        this.outer = outer;
    }

    /**
     * Stores the resumed value, sets the top bit of resultBits, then re-enters run with this
     * continuation.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultBits |= Integer.MIN_VALUE;
        return Coroutine.run(this.outer, null, null, this);
    }
}
