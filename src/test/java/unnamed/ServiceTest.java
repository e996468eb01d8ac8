/*
 * Checks the streaming service channel: programme guide, movie catalogue, play and details
 * lookups, playlist loading, and the message text of each rejected call. call builds the argument
 * map from a fixed apiUserAgent plus alternating name/value pairs. loadPlaylist adds a device name
 * and one RSA key pair. That pair is generated once for the whole class and reused by every test
 * that loads a playlist.
 */
package unnamed;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The streaming service calls on "lanterix/cricktv", answered by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private DartSide dart;

    @Before
    public void start() throws Exception {
        dart = Host.start().get().dart;
    }

    /**
     * namesAndValues alternates names and values, and an odd count throws
     * ArrayIndexOutOfBoundsException. Later pairs overwrite earlier ones, apiUserAgent included.
     */
    private DartSide.Reply call(String method, Object... namesAndValues) {
        Map<String, Object> args = new HashMap<>();
        args.put("apiUserAgent", "LanterixTV/2.0");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            args.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return dart.invoke("lanterix/cricktv", method, args);
    }

    /**
     * Static, so the 2048-bit key generation runs once per JVM rather than once per test.
     */
    private static Object[] device;

    /** deviceName and a device key pair (RSA, PKCS#8 and SPKI in Base64), made once. */
    private static Object[] device() throws Exception {
        if (device == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            Base64.Encoder base64 = Base64.getEncoder();
            // Laid out as three name/value pairs so that loadPlaylist can spread them straight
            // into call.
            device = new Object[]{"deviceName", "Living room TV",
                    "privateKeyPkcs8", base64.encodeToString(pair.getPrivate().getEncoded()),
                    "publicKeySpki", base64.encodeToString(pair.getPublic().getEncoded())};
        }
        return device;
    }

    private DartSide.Reply loadPlaylist(String code, char hash) throws Exception {
        Object[] deviceArgs = device();
        // The device hash is the given character repeated 64 times, for example '1' gives a string
        // of 64 ones.
        return call("loadPlaylist", "accessCode", code, "deviceHash", String.valueOf(hash).repeat(64),
                deviceArgs[0], deviceArgs[1], deviceArgs[2], deviceArgs[3], deviceArgs[4], deviceArgs[5]);
    }

    @Test
    public void guideAndMovies() throws Exception {
        // The id list has a leading space, an empty entry, a duplicate and an unknown id. Only two
        // channels come back, news-24 without its space and with a single programme. So the ids
        // are trimmed, and blanks, duplicates and unknown ids add nothing.
        JSONObject guide = new JSONObject((String) call("epgGrid", "channelIds", List.of(" news-24", "cricket-1", "",
                "news-24", "gone"), "start", "2025-03-02", "end", "2025-03-02").result).getJSONObject("channels");
        assertEquals(2, guide.length());
        assertEquals("Test Match: Day 2", guide.getJSONObject("cricket-1").getJSONArray("programmes")
                .getJSONObject(0).getString("title"));
        assertEquals(1, guide.getJSONObject("news-24").getJSONArray("programmes").length());

        JSONObject catalog = new JSONObject((String) call("vodCatalog").result);
        assertEquals("mv-night-over", catalog.getJSONArray("movies").getJSONObject(1).getString("uid"));
        // The uid is trimmed before the lookup.
        JSONObject play = new JSONObject((String) call("vodPlay", "uid", " mv-night-over ").result);
        assertEquals("https://iptv.example/licence/clearkey/night-over", play.getString("licenseUrl"));
        // A floating-point movieId is accepted and still resolves to a movie.
        JSONObject details = new JSONObject((String) call("vodDetails", "movieId", 101.9).result);
        assertEquals("Boundary Line", details.getJSONObject("movie").getString("title"));
    }

    @Test
    public void playlistPlainAndSealed() throws Exception {
        // The code is accepted despite surrounding spaces and lower case; badCalls uses it in
        // upper case.
        String plain = (String) loadPlaylist(" lx-plain-2025 ", '1').result;
        assertTrue(plain.startsWith("#EXTM3U\n#EXTINF:-1 tvg-id=\"cricket-1\""));
        // Splitting on #EXTINF gives one more piece than there are entries, so this asserts three
        // entries.
        assertEquals(3, plain.split("#EXTINF").length - 1);

        // The sealed code's playlist comes as the envelope that only this device's key opens.
        String sealed = (String) loadPlaylist("LX-SEALED-2025", 'a').result;
        assertTrue(sealed.startsWith("#EXTM3U\n") && sealed.contains("News 24") && !sealed.contains("Cricket Two"));
    }

    @Test
    public void badCalls() throws Exception {
        // A blank user agent counts as unconfigured, even though every other call gets one.
        assertEquals("StreamHub request profile is not configured in this build.",
                dart.invoke("lanterix/cricktv", "vodCatalog", Map.of("apiUserAgent", " ")).message);
        assertEquals("StreamHub guide needs channels and a date range.",
                call("epgGrid", "channelIds", List.of("cricket-1"), "start", "2025-03-01").message);
        // A complete range whose end lies before its start fails at loading rather than with the
        // missing-range message.
        assertEquals("StreamHub could not load the time table.",
                call("epgGrid", "channelIds", List.of("cricket-1"), "start", "2025-03-03", "end", "2025-03-01").message);
        assertEquals("StreamHub did not accept the request.", loadPlaylist("NO-SUCH-CODE", 'b').message);
        // The same code that works with 64 '1's fails with 64 'B's, and gets the not-configured
        // message rather than a refusal.
        assertEquals("StreamHub activation and device profile are not configured in this build.",
                loadPlaylist("LX-PLAIN-2025", 'B').message);
        assertEquals("A movie UID is required.", call("vodPlay", "uid", "  ").message);
        assertEquals("StreamHub request failed (HTTP 404).", call("vodPlay", "uid", "mv-unknown").message);
        assertEquals("A movie ID is required.", call("vodDetails").message);
    }
}
