package unnamed;

import java.util.concurrent.CancellationException;

public final class AbortFlowException extends CancellationException {
    public final transient FlowCollector flow;

    /**
     * Leaves the stack trace empty, so using this exception to end a flow early skips the stack
     * walk.
     */
    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    public AbortFlowException(FlowCollector owner) {
        super("Flow was aborted, no more elements needed");
        this.flow = owner;
    }
}
