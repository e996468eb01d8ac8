// Stands in for the Flutter activity and its engine: messenger, accessibility channel, platform views, Dart side.
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.view.AccessibilityBridge;
import io.flutter.view.AccessibilityMessageHandler;

import java.util.HashMap;
import java.util.function.IntFunction;

public class BaseActivity extends Activity {
    public FlutterJNI flutterJni;
    public EngineMessenger engineMessenger;
    /** The messenger that the app's classes are given. */
    public ManifestAndTrackHelper messengerWrapper;
    public SecureStoragePlugin accessibilityChannel;
    public DartSide dart;
    public FrameLayout root;
    public final HashMap<String, IntFunction<Playback>> viewFactories = new HashMap<>();
    public final HashMap<Integer, Playback> platformViews = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        setContentView(root);
        flutterJni = new FlutterJNI();
        engineMessenger = new EngineMessenger(flutterJni);
        messengerWrapper = new ManifestAndTrackHelper(engineMessenger);
        dart = new DartSide(engineMessenger);
        accessibilityChannel = new SecureStoragePlugin(engineMessenger, flutterJni);
        // As the accessibility bridge does when the view attaches: it becomes the channel's handler.
        accessibilityChannel.keyPair = new AccessibilityMessageHandler(new AccessibilityBridge(root));
        new MethodChannel(messengerWrapper, "flutter/platform_views").setCallHandler(this::onPlatformViewCall);
        configureFlutterEngine();
    }

    /** Where the app registers its channels and view factories once the engine is up. */
    public void configureFlutterEngine() {
    }

    public void registerViewFactory(String viewType, IntFunction<Playback> factory) {
        viewFactories.put(viewType, factory);
    }

    /** "create" {id, viewType} makes and shows a view with the type's factory; "dispose" {id} releases it. */
    private void onPlatformViewCall(Object message, ReplyChannel reply) {
        ChannelCall call = (ChannelCall) message;
        ChannelResult result = (ChannelResult) reply;
        Integer id = call.argument("id");
        switch ((String) call.primary) {
            case "create" -> {
                IntFunction<Playback> factory = viewFactories.get(call.<String>argument("viewType"));
                if (factory == null) {
                    result.error("error", "Unregistered view type: " + call.argument("viewType"), null);
                    return;
                }
                Playback view = factory.apply(id);
                platformViews.put(id, view);
                root.addView(view.getView());
                result.success(id);
            }
            case "dispose" -> {
                Playback view = platformViews.remove(id);
                if (view != null) {
                    root.removeView(view.getView());
                    view.release();
                }
                result.success(null);
            }
            default -> result.notImplemented();
        }
    }
}
