package unnamed;

/**
 * A collector that hands each value on to downstream as a suspend function: emit returns
 * SuspendState.COROUTINE_SUSPENDED when downstream suspends, and the caller's continuation is
 * resumed once downstream resumes the frame.
 */
public class Coroutine implements FlowCollector {
    public final FlowCollector downstream;

    public Coroutine(FlowCollector downstream) {
        this.downstream = downstream;
    }

    @Override
    public Object emit(Object value, BaseContinuation continuation) {
        return run(this, value, null, continuation);
    }

    /**
     * The state machine of emit. A resumed frame (top bit of resultBits set) carries the state;
     * then value and unused are null. State 0 emits downstream, state 1 has finished.
     */
    public static Object run(Coroutine self, Object value, Object unused, BaseContinuation continuation) {
        ContinuationWrapper frame;
        if (continuation instanceof ContinuationWrapper
                && (((ContinuationWrapper) continuation).resultBits & Integer.MIN_VALUE) != 0) {
            frame = (ContinuationWrapper) continuation;
            frame.resultBits &= Integer.MAX_VALUE;
        } else {
            frame = new ContinuationWrapper(self, (ContinuationImpl) continuation);
        }
        if (frame.resultBits == 0) {
            frame.resultBits = 1;
            if (self.downstream.emit(value, frame) == SuspendState.COROUTINE_SUSPENDED) {
                return SuspendState.COROUTINE_SUSPENDED;
            }
        }
        return UnitValue.INSTANCE;
    }
}
