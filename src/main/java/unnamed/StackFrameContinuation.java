/*
 * A continuation that carries its own coroutine context but forwards every resume to the
 * completion it wraps. That completion also serves as its caller frame when the stack is walked.
 */
package unnamed;

public final class StackFrameContinuation implements Continuation, StackFrame {
    public final BaseContinuation completion;
    public final CoroutineContext context;

    public StackFrameContinuation(BaseContinuation completion, CoroutineContext context) {
        this.completion = completion;
        this.context = context;
    }

    @Override
    public final StackFrame getCallerFrame() {
        return this.completion;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object result) {
        // The result is passed on unchanged; no state is kept here.
        this.completion.resumeWith(result);
    }
}
