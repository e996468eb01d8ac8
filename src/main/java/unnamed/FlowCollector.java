package unnamed;

/** Receives the values of a flow; emit returns SuspendState.COROUTINE_SUSPENDED when it suspends. */
public interface FlowCollector {
    Object emit(Object value, BaseContinuation continuation);
}
