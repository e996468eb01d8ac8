package unnamed;

/** The answer to one method call: a result, an error, or not implemented (an empty reply). */
public interface ChannelResult extends ReplyChannel {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();

    @Override
    default void reply(Object result) {
        success(result);
    }
}
