package unnamed;

/** A flow: collect hands its values to the collector and returns UnitValue.INSTANCE or SuspendState.COROUTINE_SUSPENDED. */
public interface CollectableFlow {
    Object collect(FlowCollector collector, BaseContinuation continuation);
}
