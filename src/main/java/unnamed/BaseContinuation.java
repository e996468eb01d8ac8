/*
 * Drives chains of suspend-function frames, where each frame's completion is its caller.
 * resumeWith climbs the chain in a loop rather than by recursion, feeding each finished result
 * upward. It stops at a suspension or at the first completion that is not a frame.
 */
package unnamed;

/**
 * A frame of a suspend function. Resuming runs invokeSuspend; a result that is not
 * SuspendState.COROUTINE_SUSPENDED resumes the completion in turn, looping up through the frames.
 */
public abstract class BaseContinuation implements Continuation, StackFrame {
    public final Continuation completion;

    protected BaseContinuation(Continuation completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        // A frame with no completion runs in the empty context; any other frame takes its caller's
        // context.
        return completion == null ? EmptyCoroutineContext.INSTANCE : completion.getContext();
    }

    @Override
    public StackFrame getCallerFrame() {
        return completion instanceof StackFrame ? (StackFrame) completion : null;
    }

    @Override
    public final void resumeWith(Object result) {
        BaseContinuation frame = this;
        while (true) {
            Object outcome = frame.invokeSuspend(result);
            if (outcome == SuspendState.COROUTINE_SUSPENDED) {
                return;
            }
            // A completion that is not a frame is resumed directly and ends the loop; a null
            // completion simply stops it.
            if (!(frame.completion instanceof BaseContinuation)) {
                if (frame.completion != null) {
                    frame.completion.resumeWith(outcome);
                }
                return;
            }
            frame = (BaseContinuation) frame.completion;
            result = outcome;
        }
    }
}
