package unnamed;

import java.util.Map;

/**
 * The call handler of a player channel ("lanterix/player/<id>"), one method per PlaybackController
 * operation: load (arguments as load() reads them), release, setRefreshRate {rate} and
 * setMaxVideoHeight {height}, where a height of 0 or less lifts the cap. Also the listener the
 * player's renderers are given.
 */
public final class PlayerCallHandler implements IncomingMessageHandler {
    private final PlaybackController controller;

    public PlayerCallHandler(PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMethodCall(Object message, ReplyChannel reply) {
        ChannelCall call = (ChannelCall) message;
        ChannelResult result = (ChannelResult) reply;
        switch (String.valueOf(call.primary)) {
            case "load":
                controller.load((Map) call.secondary);
                break;
            case "release":
                controller.release();
                break;
            case "setRefreshRate":
                controller.setRefreshRate(((Number) call.argument("rate")).intValue());
                break;
            case "setMaxVideoHeight": {
                Number height = call.argument("height");
                controller.maxVideoHeight = height != null && height.intValue() > 0 ? height.intValue() : -1;
                VideoTrackSelector selector = controller.trackSelector;
                if (selector != null) {
                    selector.setParameters(new SelectorParameters(controller.buildSelectorParams(selector)));
                }
                break;
            }
            default:
                result.notImplemented();
                return;
        }
        result.success(null);
    }
}
