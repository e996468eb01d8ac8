/*
 * Runs the app's video player sessions end to end through the simulated Dart side of its channels.
 * open creates a player platform view and returns the newest session. load sends the load call.
 * await polls the messages the app sent back on that view's channel until one matches. Each test
 * instance gets its own activity, made by its first open, so open must come before load, await or
 * setMemory. The checks cover track lists, state sequences, error texts, the silent licence retry,
 * display-mode choice and what release tears down.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.Display;

import com.lanterix.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;

/** The player jobs from the start: a platform view's channel "lanterix/player/<id>" with media from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final String MEDIA = "https://iptv.example/media/";
    private MainActivity app;

    /**
     * Starts the host on first use and asks the platform-views channel to create a player view
     * with this id. It then returns the last controller that iterating app.sessions yields, or
     * null if it yields none. The tests treat that controller as the session just created.
     */
    private PlaybackController open(int id) throws Exception {
        if (app == null) {
            app = Host.start().get();
        }
        app.dart.invoke("flutter/platform_views", "create", Map.of("id", id, "viewType", "lanterix/player"));
        PlaybackController found = null;
        for (PlaybackController controller : app.sessions) {
            found = controller;
        }
        return found;
    }

    /**
     * Fails unless the load call got any reply at all. A reply that is an error still passes here,
     * so errors are checked later through await.
     */
    private void load(int id, Map<String, Object> args) {
        assertTrue(app.dart.invoke("lanterix/player/" + id, "load", args).done);
    }

    /** Waits for the id's message of that method whose arguments have the key, and gives them. */
    private Object await(int id, String method, String key) {
        // A one-element array lets the lambda hand its match out, since captured locals must be
        // effectively final.
        Object[] found = new Object[1];
        // waitFor reruns the scan until it returns true or gives up, and the failure message names
        // the method and key. Each pass walks every received message, so the last matching message
        // wins, not the first.
        assertTrue(method + " " + key, app.dart.waitFor(() -> {
            for (Object message : app.dart.received("lanterix/player/" + id)) {
                ChannelCall call = (ChannelCall) message;
                // A null key matches any message of that method. Otherwise the arguments must hold
                // the key with a value other than Boolean false. For example, await(1, "state",
                // "playing") skips a state map holding playing=false.
                if (call.primary.equals(method) && (key == null || ((Map) call.secondary).containsKey(key)
                        && !Boolean.FALSE.equals(((Map) call.secondary).get(key)))) {
                    found[0] = call.secondary;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /**
     * Replaces the memory info reported by the shadowed ActivityManager with one that only sets
     * totalMem. It uses app, so it needs a prior open.
     */
    private void setMemory(long totalMem) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = totalMem;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @Test
    public void playsHlsChannelAndDashMovie() throws Exception {
        open(1);
        // Set before load. Compare displayLimitsAndRelease, where 1 GB together with the missing
        // 1080p decoder caps playback at 720 lines.
        setMemory(3_000_000_000L);
        load(1, Map.of("url", MEDIA + "hls/master.m3u8", "headers", Map.of("user-agent", "TV/1")));
        assertEquals(List.of(2160, 1080, 720, 240), await(1, "videoTracks", null));
        Map state = (Map) await(1, "state", "playing");
        // Joins the argument maps of every message on channel 1 in arrival order, using the
        // key=value form of Map.toString. The index check below then proves that a buffering=true
        // state came before playing=true.
        String states = app.dart.received("lanterix/player/1").stream()
                .map(m -> String.valueOf(((ChannelCall) m).secondary)).collect(java.util.stream.Collectors.joining());
        int buffering = states.indexOf("buffering=true");
        assertTrue(states, buffering >= 0 && buffering < states.indexOf("playing=true"));
        // The choice adapts to 93% of the 8 Mbit/s estimate: 1080p at 5 Mbit/s fits, 2160p at 10 does not.
        assertEquals(Map.of("playing", true, "buffering", false, "width", 1920, "height", 1080, "fps", 25.0,
                "audioChannels", 2), state);

        PlaybackController movie = open(2);
        load(2, Map.of("url", MEDIA + "dash/movie.mpd", "isDash", true, "isMovie", true));
        assertEquals(List.of(1080, 720, 360), await(2, "videoTracks", null));
        state = (Map) await(2, "state", "playing");
        assertEquals(1080, state.get("height"));
        assertEquals(24.0, state.get("fps"));
        assertEquals(6, state.get("audioChannels"));
        // A playing movie keeps the screen on, and release turns this off again, as
        // displayLimitsAndRelease checks.
        assertTrue(movie.playerView.getKeepScreenOn());
        assertTrue(ShadowLog.getLogsForTag("NflexPlayer").stream()
                .anyMatch(log -> log.msg.equals("Movie video first frame rendered")));

        // A live start position is honoured: 10 s ago is in the 30 s window; the stream's start is behind it
        // (1002), so the player goes to the live edge and prepares again.
        long edge = System.currentTimeMillis() - java.time.Instant.parse("2020-01-01T00:00:00Z").toEpochMilli();
        // Id 3 starts 10 s behind the edge and must play with no error. Id 4 asks for position
        // 1000 ms, far behind the window, and must report error code 1002 exactly once and still
        // end up playing.
        for (int id = 3; id <= 4; id++) {
            long start = id == 3 ? edge - 10_000 : 1000;
            PlaybackController live = open(id);
            load(id, Map.of("url", MEDIA + "dash/live.mpd", "isDash", true, "startPositionMs", start));
            List<Integer> errors = new java.util.ArrayList<>();
            // The listener is added after load returns, so it only collects errors raised from
            // then on. The wait on isPlaying gives the player time to fail, move to the live edge
            // and prepare again.
            live.player.listeners.add(new PlayerListener() {
                public void onVideoStateChanged(VideoPlayer player, EventFlags event) {
                }

                public void onPlayerError(PlayerError error) {
                    errors.add(error.errorCode);
                }

                public void onFirstFrameRendered() {
                }
            });
            assertTrue(app.dart.waitFor(() -> live.player.isPlaying()));
            assertEquals(start == 1000 ? List.of(1002) : List.of(), errors);
        }
    }

    @Test
    public void reportsErrors() throws Exception {
        // A malformed manifest fails a movie with the fixed message.
        open(1);
        load(1, Map.of("url", MEDIA + "dash/broken.mpd", "isDash", true, "isMovie", true));
        Map state = (Map) await(1, "state", "error");
        assertEquals("This title is unavailable from the provider right now. Please choose another title.", state.get("error"));
        assertEquals(false, state.get("retryable"));

        open(2);
        load(2, Map.of("url", MEDIA + "hls/missing.m3u8"));
        assertEquals("Could not play this channel (ERROR_CODE_IO_BAD_HTTP_STATUS). Try again or choose another channel.",
                ((Map) await(2, "state", "error")).get("error"));
        open(3);
        load(3, Map.of("url", "https://nowhere.invalid/live.m3u8", "isMovie", true));
        assertEquals("Could not play this movie (ERROR_CODE_IO_NETWORK_CONNECTION_FAILED). Try again or choose another movie.",
                ((Map) await(3, "state", "error")).get("error"));

        // A refused Widevine licence on a live channel is retried once without a word, then reported.
        PlaybackController live = open(4);
        load(4, Map.of("url", MEDIA + "archive/match.mpd", "isDash", true, "repairCrickTvPssh", true,
                "licenseType", "com.widevine.alpha", "licenseUrl", "https://iptv.example/licence/widevine/revoked", "licenseHeaders", Map.of("X-Licence-Token", "lx-revoked")));
        assertEquals("Could not play this channel (ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED). Try again or choose another channel.",
                ((Map) await(4, "state", "error")).get("error"));
        // retried proves the silent first retry happened. Counting messages with an error key then
        // proves that only the final failure reached the Dart side.
        assertTrue(live.retried);
        // Every message on channel 4 is cast to a map argument, so a message without one would
        // fail the cast.
        long errors = app.dart.received("lanterix/player/4").stream()
                .filter(m -> ((Map) ((ChannelCall) m).secondary).containsKey("error")).count();
        assertEquals(1, errors);
    }

    @Test
    public void widevineLicenceForRepairedArchive() throws Exception {
        open(1);
        setMemory(3_000_000_000L);
        // This test gives the short licence type "widevine", unlike the full form used in
        // reportsErrors, plus the archive licence URL and token. It must still reach playback at
        // 1080 lines.
        Map<String, Object> args = new HashMap<>(Map.of("url", MEDIA + "archive/match.mpd", "isDash", true,
                "repairCrickTvPssh", true, "isCrickTvCatchup", true, "licenseType", "widevine",
                "licenseUrl", "https://iptv.example/licence/widevine/archive"));
        args.put("licenseHeaders", Map.of("X-Licence-Token", "lx-archive"));
        load(1, args);
        assertEquals(1080, ((Map) await(1, "state", "playing")).get("height"));
    }

    @Test
    public void displayLimitsAndRelease() throws Exception {
        PlaybackController channel = open(1);
        setMemory(1_000_000_000L);
        load(1, Map.of("url", MEDIA + "hls/master.m3u8"));
        // Little memory and no 1080p decoder: capped at 1280x720.
        assertEquals(720, ((Map) await(1, "state", "playing")).get("height"));
        // Capping at 480 lines leaves only the 240-line entry of the ladder 2160, 1080, 720, 240.
        // The player's video size must therefore drop to a height of 240.
        app.dart.invoke("lanterix/player/1", "setMaxVideoHeight", Map.of("height", 480));
        assertTrue(app.dart.waitFor(() -> channel.player.videoSize.height == 240));
        // seek with no arguments gets the empty, not-implemented reply on this channel.
        assertTrue(app.dart.invoke("lanterix/player/1", "seek", null).empty);

        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(1, 1920, 1080, 60f),
                new Display.Mode(2, 3840, 2160, 59.94f), new Display.Mode(3, 3840, 2160, 50f));
        // The expected id 2 shows that asking for 60 Hz chose the 3840x2160 mode at 59.94 over the
        // 1920x1080 mode at exactly 60.
        app.dart.invoke("lanterix/player/1", "setRefreshRate", Map.of("rate", 60));
        assertEquals(2, app.getWindow().getAttributes().preferredDisplayModeId);

        // After release, the controller is marked released and drops its player. It also leaves
        // app.sessions, stops keeping the screen on and resets the preferred mode to 0. A later
        // load on the same channel id then gets the not-implemented reply.
        app.dart.invoke("lanterix/player/1", "release", null);
        assertTrue(channel.released && channel.player == null && !app.sessions.contains(channel));
        assertFalse(channel.playerView.getKeepScreenOn());
        assertEquals(0, app.getWindow().getAttributes().preferredDisplayModeId);
        assertTrue(app.dart.invoke("lanterix/player/1", "load", Map.of("url", MEDIA + "hls/master.m3u8")).empty);
    }
}
