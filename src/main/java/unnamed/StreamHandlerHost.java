package unnamed;

/** Holds an event channel's listener, told of each opened (sink set) and closed (null) stream. */
public final class StreamHandlerHost {
    public final ChannelCall listener;

    public StreamHandlerHost(ChannelCall listener) {
        this.listener = listener;
    }
}
