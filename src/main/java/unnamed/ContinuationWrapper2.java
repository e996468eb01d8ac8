package unnamed;

/**
 * Reports its own context while every resumption goes straight to completion. The caller frame is
 * completion, so stack walking skips this wrapper.
 */
public final class ContinuationWrapper2 implements Continuation, StackFrame {
    public final BaseContinuation completion;
    public final CoroutineContext context;

    public ContinuationWrapper2(BaseContinuation completion, CoroutineContext context) {
        this.completion = completion;
        this.context = context;
    }

    @Override // unnamed.StackFrame
    public final StackFrame getCallerFrame() {
        return this.completion;
    }

    @Override // unnamed.Continuation
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override // unnamed.Continuation
    public final void resumeWith(Object obj) {
        this.completion.resumeWith(obj);
    }
}
