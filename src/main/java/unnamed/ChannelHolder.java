package unnamed;

/**
 * A channel (see MethodChannel). In the biometric key relocation role it holds the storage (owner),
 * the new options (config) and the ResultCallback told of the outcome (callback).
 */
public final class ChannelHolder extends MethodChannel implements ResultCallback {
    public Object owner;
    public Object config;
    public Object callback;

    public ChannelHolder(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }

    /** A basic message channel; flags is the engine's channel flags, unused by this messenger. */
    public ChannelHolder(BinaryMessenger messenger, String name, StandardMessageCodec codec, BackgroundQueue queue, int flags) {
        super(messenger, name, codec, queue);
    }

    @Override
    public void onSuccess(Object result) {
        ((ResultCallback) callback).onSuccess(result);
    }

    @Override
    public void onError(Exception e) {
        ((ResultCallback) callback).onError(e);
    }
}
