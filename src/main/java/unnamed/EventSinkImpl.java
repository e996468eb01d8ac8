package unnamed;

/** The sink of one event stream of an event channel's handler (kind 16): the handler's active sink while open. */
public final class EventSinkImpl {
    public EventSinkImpl(SecureStoragePlugin handler) {
    }
}
