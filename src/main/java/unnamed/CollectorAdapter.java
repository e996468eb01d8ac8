package unnamed;

/** Hands a flow's values on to a ValueCollector; kind 0 is the only kind. */
public final class CollectorAdapter extends Coroutine {
    public CollectorAdapter(ValueCollector downstream, int kind) {
        super(downstream);
    }
}
