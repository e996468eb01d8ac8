package unnamed;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

/**
 * A plugin's method call handler. Kind 2 (the only one): the streaming service client (kind 13), which
 * answers on its executor; the reply is posted to its main-thread Handler, an error coded with the
 * exception's simple name.
 */
public final class CallHandlerAdapter implements IncomingMessageHandler {
    public final SecureStoragePlugin plugin;

    public CallHandlerAdapter(int kind, SecureStoragePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void handleMethodCall(Object message, ReplyChannel reply) {
        ChannelCall call = (ChannelCall) message;
        ChannelResult result = (ChannelResult) reply;
        Handler mainHandler = (Handler) plugin.algorithm;
        ((ExecutorService) plugin.dictionary).execute(() -> {
            try {
                String text = plugin.handleRequest(call);
                mainHandler.post(() -> result.success(text));
            } catch (Exception e) {
                mainHandler.post(() -> result.error(e.getClass().getSimpleName(), e.getMessage(), null));
            }
        });
    }
}
