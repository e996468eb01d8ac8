package unnamed;

/**
 * Handles what the Dart side sends on a channel: a decoded message on a basic message channel, or a
 * ChannelCall on a method channel, whose reply is then a ChannelResult.
 */
public interface IncomingMessageHandler {
    void handleMethodCall(Object message, ReplyChannel reply);
}
