/*
 * Runs the player's DRM paths end to end under Robolectric. Each playback test opens a player view
 * through the platform view channel, loads a manifest with key or licence arguments, and waits for
 * the state messages the controller sends back on that view's channel. Other tests call the
 * archive manifest repair, key and URL parsing, and the redirect limit directly. Local HttpServer
 * instances are used where request timing or redirect counts must be controlled.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.lanterix.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** ClearKey keys, catch-up key flags, archive manifest repair; media and licences from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrmTest {
    /**
     * Every media path in these tests is resolved against this base, and licence names are
     * appended to the licence base.
     */
    private static final String MEDIA = "https://iptv.example/media/";
    private static final String LICENCE = "https://iptv.example/licence/clearkey/";
    /** clearkey/movie.mpd's video key; the engine checks the last (audio) key id, which only the audio init segment adds. */
    private static final String VIDEO_KEY = "11223344556677889900aabbccddeeff:00112233445566778899aabbccddeeff";
    private MainActivity app;

    /**
     * Creates platform view id and returns the last session in app.sessions as that view's
     * controller, so the sessions must iterate in creation order.
     */
    private PlaybackController open(int id) throws Exception {
        if (app == null) {
            app = Host.start().get();
        }
        app.dart.invoke("flutter/platform_views", "create", Map.of("id", id, "viewType", "lanterix/player"));
        return List.copyOf(app.sessions).get(app.sessions.size() - 1);
    }

    private void load(int id, Map<String, Object> args) {
        assertTrue(app.dart.invoke("lanterix/player/" + id, "load", args).done);
    }

    /**
     * Polls until some state message on the view's channel has the key with a value other than
     * false, then returns the earliest such message. For example, {playing: false} is skipped and
     * a later {playing: true} is returned. Calls other than state count as an empty map, so they
     * never match.
     */
    private Map state(int id, String key) {
        Map[] found = new Map[1];
        assertTrue(key, app.dart.waitFor(() -> {
            for (Object message : app.dart.received("lanterix/player/" + id)) {
                ChannelCall call = (ChannelCall) message;
                Map args = call.primary.equals("state") ? (Map) call.secondary : Map.of();
                // Each poll rescans every received message, and the null check keeps the first
                // match found.
                if (found[0] == null && args.containsKey(key) && !Boolean.FALSE.equals(args.get(key))) {
                    found[0] = args;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /**
     * Builds the arguments for a DASH ClearKey load. key carries either the inline key pair or the
     * licence URL, and flag marks the content kind. The map is mutable so that callers can add
     * headers or remove isDash.
     */
    private static Map<String, Object> clearKey(String url, String key, Object value, String flag) {
        Map<String, Object> args = new HashMap<>(Map.of("url", url, "isDash", true, "licenseType", "org.w3.clearkey"));
        args.put(key, value);
        args.put(flag, true);
        return args;
    }

    /**
     * Covers a key given inline, keys from a licence server with and without isDash, a revoked
     * licence, and an unsupported licence type that never builds a player.
     */
    @Test
    public void clearKeyDashFromSpecAndFromLicenceServer() throws Exception {
        open(1);
        load(1, clearKey(MEDIA + "clearkey/movie.mpd", "clearKeySpec", VIDEO_KEY, "isMovie"));
        assertEquals(true, state(1, "playing").get("playing"));

        // Asked with the all-zero key id; a catch-up stream keeps the key flags.
        PlaybackController server = open(2);
        Map<String, Object> args = clearKey(MEDIA + "clearkey/movie.mpd", "licenseUrl", LICENCE + "night-over", "isCatchup");
        args.put("licenseHeaders", Map.of("X-Licence-Token", "lx-night-over"));
        load(2, args);
        assertEquals(true, state(2, "playing").get("playing"));
        assertTrue(server.catchUpKeyRequired && server.catchUpKeyLoaded);

        // Without isDash the engine's own licence request, with the licence header, gets the key.
        open(3);
        args.remove("isDash");
        load(3, args);
        assertEquals(true, state(3, "playing").get("playing"));

        // A revoked licence gives no key, and the engine's own licence request is refused too.
        PlaybackController refused = open(4);
        args = clearKey(MEDIA + "clearkey/movie.mpd", "licenseUrl", LICENCE + "pulled-title", "isMovie");
        args.put("licenseHeaders", Map.of("X-Licence-Token", "lx-pulled"));
        load(4, args);
        assertEquals("Could not play this movie (ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED). Try again or choose another movie.",
                state(4, "error").get("error"));
        // After the refusal, the session records no loaded key.
        assertFalse(refused.catchUpKeyLoaded);

        // An HLS URL with a PlayReady licence type leaves the session without a player, and only a
        // log line is written.
        PlaybackController unsupported = open(5);
        load(5, Map.of("url", MEDIA + "hls/master.m3u8", "licenseType", "playready", "licenseUrl", LICENCE + "night-over"));
        assertNull(unsupported.player);
        assertTrue(ShadowLog.getLogsForTag("Lanterix").stream().anyMatch(log -> log.msg.equals("Unsupported DRM")));
    }

    /**
     * A second load on the same view is issued while the first load's licence request is still
     * held. When the older loader then finishes, no player must appear; a player appears only once
     * the newer request completes.
     */
    @Test
    public void clearKeyLoaderOvertakenByANewerLoadStartsNothing() throws Exception {
        // Each licence request waits until the test lets it go, so the older loader finishes first.
        CountDownLatch olderAsked = new CountDownLatch(1);
        Map<String, CountDownLatch> go = Map.of("/licence/older", new CountDownLatch(1), "/licence/newer", new CountDownLatch(1));
        // Port 0 takes a free port. The cached pool runs both blocked handlers at once, whereas
        // the default dispatcher thread would make the second request wait behind the first.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/licence/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/licence/older")) {
                olderAsked.countDown();
            }
            try {
                go.get(path).await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Each request ends in a 404 with no body. The test checks only which loader's
            // completion builds a player.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String licence = "http://localhost:" + server.getAddress().getPort() + "/licence/";
            PlaybackController channel = open(1);
            load(1, clearKey(MEDIA + "clearkey/movie.mpd", "licenseUrl", licence + "older", "isMovie"));
            // Waits until the older request reaches the server, so that the loader's thread exists
            // before it is searched for.
            assertTrue(olderAsked.await(10, TimeUnit.SECONDS));
            // Takes the first thread whose stack holds a ClearKeyLoader frame; only the older
            // request is in flight at this point.
            Thread older = Thread.getAllStackTraces().entrySet().stream()
                    .filter(entry -> Arrays.stream(entry.getValue())
                            .anyMatch(frame -> frame.getClassName().equals(ClearKeyLoader.class.getName())))
                    .findFirst().get().getKey();
            load(1, clearKey(MEDIA + "clearkey/movie.mpd", "licenseUrl", licence + "newer", "isMovie"));

            // Releasing the older request and joining its thread lets the loader finish. Idling
            // the main looper then runs whatever it posted, and the player must still be absent.
            go.get("/licence/older").countDown();
            older.join(10_000L);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(channel.player);
            go.get("/licence/newer").countDown();
            assertTrue(app.dart.waitFor(() -> channel.player != null));
        } finally {
            server.stop(0);
        }
    }

    /**
     * The same archive manifest and key fail differently depending on the flag. As catch-up the
     * error is the CATCHUP_KEY_EXPIRED code; as a movie it is the generic licence failure text.
     */
    @Test
    public void loadedCatchUpKeyThatFailsIsReportedExpired() throws Exception {
        // The key opens none of the archive's key ids (its init segments are missing).
        open(1);
        load(1, clearKey(MEDIA + "archive/match.mpd", "clearKeySpec", VIDEO_KEY, "isCatchup"));
        assertEquals("CATCHUP_KEY_EXPIRED", state(1, "error").get("error"));
        open(2);
        load(2, clearKey(MEDIA + "archive/match.mpd", "clearKeySpec", VIDEO_KEY, "isMovie"));
        assertEquals("Could not play this movie (ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED). Try again or choose another movie.",
                state(2, "error").get("error"));
    }

    /**
     * Fetches the manifest at MEDIA + path, then passes its bytes to fetchArchiveManifest as a
     * stream reader with a request config built from no headers. Whatever the fetch or the repair
     * throws reaches the caller.
     */
    private static Object repair(String path) throws Exception {
        standin.StandInServer.start();
        byte[] manifest = PlaybackController.fetchWithRedirects(MEDIA + path, Map.of()).body;
        return new ManifestAndTrackHelper(PlaybackController.buildRequestConfig(Map.of()))
                .fetchArchiveManifest(Uri.parse(MEDIA + path), new ByteArrayInputStream(manifest)::read);
    }

    /**
     * The repair logs its outcome under the MediaApp tag, so the newest entry is the one just
     * written.
     */
    private static String lastRepairLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MediaApp");
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * A Widevine manifest that has its pssh passes unchanged (repaired=false). Manifests missing
     * segment data or Widevine data fail with distinct messages.
     */
    @Test
    public void archiveManifestWithPsshStaysAndBrokenOnesFail() throws Exception {
        repair("drm/widevine.mpd");
        assertEquals("Archive manifest ready; repaired=false", lastRepairLog());
        assertEquals("Archive segment metadata missing",
                assertThrows(IOException.class, () -> repair("archive/nosegment.mpd")).getMessage());
        assertEquals("Archive Widevine metadata missing",
                assertThrows(IOException.class, () -> repair("archive/nopssh.mpd")).getMessage());

        // A UTF-16 manifest slips past the UTF-8 text check; its declaration is refused by the parsers.
        byte[] declared = ("<!DOCTYPE MPD>" + new String(PlaybackController.fetchWithRedirects(MEDIA + "drm/widevine.mpd",
                Map.of()).body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_16);
        assertEquals("Could not read archive DRM metadata", assertThrows(IOException.class,
                () -> new ManifestAndTrackHelper(PlaybackController.buildRequestConfig(Map.of()))
                        .fetchArchiveManifest(Uri.parse(MEDIA), new ByteArrayInputStream(declared)::read)).getMessage());
        assertThrows(MediaParseException.class, () -> new DashManifestReader().parse(Uri.parse(MEDIA),
                new ByteArrayInputStream(declared)));
    }

    /**
     * resolveUrl drops the manifest's query and its last path segment, then joins a relative base
     * and the file name onto what remains; an absolute base replaces it. The slash inside
     * token=a/b is ignored, so the relative case resolves under .../live/ch1/.
     */
    @Test
    public void keyAndUrlRules() throws Exception {
        String manifest = "https://cdn.example/live/ch1/manifest.mpd?token=a/b";
        assertEquals("https://cdn.example/live/ch1/v1/init.mp4", PlaybackController.resolveUrl(manifest, "v1", "init.mp4"));
        assertEquals("https://b.example/x/init.mp4", PlaybackController.resolveUrl(manifest, "https://b.example/x", "init.mp4"));

        // Leading and trailing spaces are trimmed. The 32-digit id becomes a UUID whose high and
        // low halves are 1 and 2, and both id and key are given in unpadded base64url.
        KeyInfo key = PlaybackController.parseKeyPair(" 00000000000000010000000000000002:FFEEDDCCBBAA99887766554433221100 ");
        assertEquals(new UUID(1, 2), key.keyId);
        assertEquals("AAAAAAAAAAEAAAAAAAAAAg", key.kid);
        assertEquals("_-7dzLuqmYh3ZlVEMyIRAA", key.key);
        // A third field, or an id one hex digit short, yields null.
        assertNull(PlaybackController.parseKeyPair(VIDEO_KEY + ":00"));
        assertNull(PlaybackController.parseKeyPair(VIDEO_KEY.substring(1)));
        // Either hex case is accepted, bytes come back signed (FF is -1), and a non-hex digit
        // gives null.
        assertArrayEquals(new byte[] {10, -1}, PlaybackController.hexToBytes("0aFF"));
        assertNull(PlaybackController.hexToBytes("0g"));
        assertArrayEquals(new byte[16], PlaybackController.decodeBase64Url("AAAAAAAAAAAAAAAAAAAAAA"));
        // '-' is 62 and '_' is 63 in base64url, so the bits 111110 111111 111100 give 0xfb then
        // 0xff, and the two leftover bits are dropped.
        assertArrayEquals(new byte[] {(byte) 0xfb, (byte) 0xff}, PlaybackController.decodeBase64Url("-_8"));
    }

    /**
     * Each /r/n path redirects to n-1 until it reaches 0, which answers "done". Five hops succeed
     * and report the final URL; six throw.
     */
    @Test
    public void fetchWithRedirectsFollowsAtMostFive() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/r/", exchange -> {
            int left = Integer.parseInt(exchange.getRequestURI().getPath().substring(3));
            // The Location is relative ("4" from /r/5), so the fetch resolves it against the
            // current URL.
            exchange.getResponseHeaders().add("Location", String.valueOf(left - 1));
            // A length of -1 sends no body on redirects, and the final response declares its 4
            // bytes.
            exchange.sendResponseHeaders(left > 0 ? 302 : 200, left > 0 ? -1 : 4);
            exchange.getResponseBody().write(left > 0 ? new byte[0] : "done".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort() + "/r/";
            HttpResponse response = PlaybackController.fetchWithRedirects(base + "5", Map.of());
            assertEquals(base + "0", response.url);
            assertEquals("done", new String(response.body, StandardCharsets.UTF_8));
            assertEquals("too many redirects", assertThrows(IOException.class,
                    () -> PlaybackController.fetchWithRedirects(base + "6", Map.of())).getMessage());
        } finally {
            server.stop(0);
        }
    }
}
