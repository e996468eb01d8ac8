package unnamed;

/**
 * Kind 22: the event sink handed to a stream's listener (target: the EventSinkImpl). Otherwise the
 * event channel's stream handler (target: a StreamHandlerHost).
 */
public final class EventBridge {
    public final int kind;
    public final Object target;

    public EventBridge(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
