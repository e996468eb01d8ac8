/*
 * A Continuation whose behaviour depends on kind. Kind 0 (COMPLETED) throws from getContext and
 * resumeWith. Any other kind, such as NOOP, reports the empty coroutine context and ignores
 * resumed results.
 */
package unnamed;

public final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation COMPLETED = new EmptyContinuation(0);
    public static final EmptyContinuation NOOP = new EmptyContinuation(1);
    public final int kind;

    private final void discard(Object obj) {
    }

    public EmptyContinuation(int kind) {
        this.kind = kind;
    }

    @Override
    public final CoroutineContext getContext() {
        switch (this.kind) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
            default:
                return EmptyCoroutineContext.INSTANCE;
        }
    }

    @Override
    public final void resumeWith(Object result) {
        switch (this.kind) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
            default:
                return;
        }
    }

    @Override
    public String toString() {
        // For kind 0 it returns the same text as the exception message, so logs read the same
        // either way.
        switch (this.kind) {
            case 0:
                return "This continuation is already complete";
            default:
                return super.toString();
        }
    }
}
