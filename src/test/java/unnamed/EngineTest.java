/*
 * Drives MainActivity under Robolectric through its channels. It covers key forwarding with key
 * handling on and off, the player session's lifecycle across pause, stop and destroy, the APK
 * install intent, an event stream's listen and cancel calls, accessibility messages, and startup
 * initializer ordering with cycle detection.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lanterix.MainActivity;

import io.flutter.view.AccessibilityBridge;
import io.flutter.view.AccessibilityMessageHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start and MainActivity's jobs, the event channel, accessibility and startup initializers. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * Also checks that an unknown app method gets an empty reply and that epgGrid on the cricktv
     * channel is answered with an error code.
     */
    @Test
    public void startKeysAndLifecycle() throws Exception {
        ActivityController<MainActivity> host = Host.start();
        MainActivity app = host.get();
        DartSide dart = app.dart;
        assertTrue(dart.invoke("lanterix/app", "other", null).empty);
        assertNotNull(dart.invoke("lanterix/cricktv", "epgGrid", null).code);
        // {action, code, time}: OK held 600 ms, OK for 300 ms, an up with no down, D-pad up, key A
        long[][] keys = {{KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1000}, {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 1600},
                {KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 2000}, {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 2300},
                {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_NUMPAD_ENTER, 2400}, {KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 2500},
                {KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 2600}};
        // The key list is sent twice, first with key handling on and then off. Every key except A
        // is consumed only while it is on, and key[2] serves as both down time and event time.
        for (boolean on : new boolean[]{true, false}) {
            dart.invoke("lanterix/app", "setKeyHandling", Map.of("enabled", on));
            for (long[] key : keys) {
                assertEquals(on && key[1] != KeyEvent.KEYCODE_A,
                        app.dispatchKeyEvent(new KeyEvent(key[2], key[2], (int) key[0], (int) key[1], 0)));
            }
        }
        // Only the enabled pass reaches Dart. The 600 ms OK hold becomes longOk, the 300 ms Enter
        // press becomes key:66, D-pad up becomes key:19, and the lone up event and key A send
        // nothing.
        assertEquals(List.of("longOk:null", "key:66", "key:19"), dart.received("lanterix/app").stream()
                .map(c -> ((ChannelCall) c).primary + ":" + ((ChannelCall) c).secondary).toList());

        assertEquals(7, dart.invoke("flutter/platform_views", "create", Map.of("id", 7, "viewType", "lanterix/player")).result);
        PlaybackController player = app.sessions.iterator().next();
        dart.invoke("lanterix/player/7", "load", Map.of("url", "https://iptv.example/media/hls/master.m3u8"));
        // Playing means play-when-ready is on and the state is ready.
        assertTrue(dart.waitFor(() -> player.player != null && player.player.isPlaying()));
        VideoPlayer engine = player.player;
        // Pausing clears play-when-ready and keep-screen-on. Stopping idles the engine and empties
        // its timeline. Destroying releases the session and removes it from the app.
        host.pause();
        assertFalse(engine.getPlayWhenReady() || player.playerView.getKeepScreenOn());
        host.stop();
        assertTrue(engine.getPlaybackState() == 1 && engine.currentTracks.timeline == MediaTimeline.EMPTY);
        host.destroy();
        assertTrue(player.released && app.sessions.isEmpty());
    }

    /**
     * Of the three paths, only the existing file under getFilesDir yields an install intent; the
     * temp file and the missing no.apk start nothing, so exactly one VIEW intent is queued.
     */
    @Test
    public void installApk() throws Exception {
        ActivityController<MainActivity> host = Host.start();
        MainActivity app = host.get();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        File apk = new File(app.getFilesDir(), "up dates/app.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        for (File file : new File[]{apk, File.createTempFile("app", ".apk"), new File(app.getFilesDir(), "no.apk")}) {
            app.dart.invoke("lanterix/app", "installApk", Map.of("path", file.getPath()));
            host.pause().resume();
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The space in "up dates" is percent-encoded in the content URI, and the flags grant read
        // access and start a new task.
        assertEquals("android.intent.action.VIEW content://com.lanterix.fileprovider/files/up%20dates/app.apk "
                + "application/vnd.android.package-archive " + (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK),
                intent.getAction() + " " + intent.getData() + " " + intent.getType() + " " + intent.getFlags());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A second listen replaces the first sink. cancel succeeds once, and a second cancel is
     * refused because no stream is left.
     */
    @Test
    public void eventChannelAndAccessibility() throws Exception {
        MainActivity app = Host.start().get();
        DartSide dart = app.dart;
        List<Object> told = new ArrayList<>();
        ChannelCall listener = new ChannelCall(null, (ReplyChannel) told::add);
        SecureStoragePlugin events = new SecureStoragePlugin(new SecureStoragePlugin(app.engineMessenger, "events",
                StandardMethodCodec.STANDARD), new EventBridge(0, new StreamHandlerHost(listener)));
        app.engineMessenger.setMessageHandler("events", events);
        dart.invoke("events", "listen", null);
        EventBridge first = (EventBridge) listener.primary;
        dart.invoke("events", "listen", null);
        assertSame(((EventBridge) listener.primary).target, ((AtomicReference<?>) events.algorithm).get());
        assertNull(dart.invoke("events", "cancel", null).code);
        // The listener is told the first sink, null when the second listen replaces it, the second
        // sink, and null again on cancel.
        assertEquals(Arrays.asList(first, null, told.get(2), null), told);
        assertEquals("No active stream to cancel", dart.invoke("events", "cancel", null).message);
        assertTrue(dart.invoke("events", "pause", null).empty);

        View view = new View(app) {
            @Override
            public void announceForAccessibility(CharSequence text) {
                told.add(text);
            }
        };
        AccessibilityBridge bridge = new AccessibilityBridge(view);
        app.accessibilityChannel.keyPair = new AccessibilityMessageHandler(bridge);
        // Of the five message types, tap, longPress and focus produce bridge events (1, 2 and 8),
        // and announce reaches the view's announceForAccessibility as the fifth entry in told.
        for (String type : new String[]{"tap", "longPress", "focus", "tooltip", "announce"}) {
            assertTrue(dart.send("flutter/accessibility", Map.of("type", type, "nodeId", 4, "data", Map.of("message", "hi"))).done);
        }
        assertEquals(List.of(1, 2, 8), bridge.sent.stream().map(e -> e.getEventType()).toList());
        assertEquals("hi", told.get(4));
    }

    /**
     * Second is created after First because it depends on First. Adding Cycle, which depends on
     * itself, makes discovery throw a cycle error.
     */
    @Test
    public void startupInitializers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metadata = new Bundle();
        metadata.putString(Second.class.getName(), "androidx.startup");
        metadata.putString(First.class.getName(), "androidx.startup");
        new SecureStoragePlugin(context).discoverAndInitialize(metadata);
        assertEquals(List.of(First.class, Second.class), First.created);
        metadata.putString(Cycle.class.getName(), "androidx.startup");
        StartupException e = assertThrows(StartupException.class, () -> new SecureStoragePlugin(context).discoverAndInitialize(metadata));
        assertTrue(e.getMessage().contains("Cycle detected"));
    }

    public static class First implements StartupInitializer {
        /**
         * Shared by all three classes, it records each create call in order.
         */
        static final List<Class<?>> created = new ArrayList<>();

        @Override
        public Object create(Context context) {
            created.add(getClass());
            return this;
        }

        @Override
        public List<Class<? extends StartupInitializer>> dependencies() {
            // First has no dependencies, Second needs First, and Cycle names itself.
            return getClass() == First.class ? List.of() : List.of(getClass() == Second.class ? First.class : Cycle.class);
        }
    }

    public static class Second extends First {
    }

    public static class Cycle extends First {
    }
}
