package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/** The sink of one event stream of an event channel's handler (kind 16). */
public final class EventSinkImpl {
    public final SecureStoragePlugin handler;

    public EventSinkImpl(SecureStoragePlugin handler) {
        this.handler = handler;
    }

    /** While this is the active sink, sends the event to the Dart side as a success envelope. */
    public void success(Object event) {
        if (((AtomicReference<?>) handler.algorithm).get() != this) {
            return;
        }
        SecureStoragePlugin channel = (SecureStoragePlugin) handler.keyPair;
        ((Messenger) channel.dictionary).writeBuffer((String) channel.algorithm,
                ((MethodCodec) channel.keyPair).encodeSuccessEnvelope(event));
    }
}
