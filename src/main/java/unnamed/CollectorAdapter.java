package unnamed;

/** Hands a flow's values on to a FlowCollector; kind 0 is the only kind. */
public final class CollectorAdapter extends Coroutine {
    public CollectorAdapter(FlowCollector downstream, int kind) {
        super(downstream);
    }
}
