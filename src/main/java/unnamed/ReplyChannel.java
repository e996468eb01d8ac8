package unnamed;

/**
 * Receives the one reply to a message or call. Seen as a flow, a reply channel emits no values
 * and completes at once.
 */
public interface ReplyChannel {
    void reply(Object reply);

    default Object collect(FlowCollector collector, BaseContinuation continuation) {
        return UnitValue.INSTANCE;
    }
}
