// Stands in for the streaming service's server at https://iptv.example (service API, media files, licences).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

/** HTTPS on 127.0.0.1:443, answering from the JSON data files beside this class. */
public final class StandInServer {
    /** The project directory (surefire's basedir, else the working directory). */
    static final File ROOT = new File(System.getProperty("basedir", "."));
    static final File DATA = new File(ROOT, "stubs/standin");
    private static final String DATE = "\\d{4}-\\d{2}-\\d{2}(T.*)?";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Device hashes seen per access code. */
    private static final Map<String, Set<String>> DEVICES = new HashMap<>();
    /** Playlist token -> {access code, device public key or null for a plain playlist}. */
    private static final Map<String, Object[]> PLAYLISTS = new HashMap<>();

    /** Starts the server once per JVM (Robolectric sandboxes share the port); later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.server") != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(ROOT, "target/stub-server.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        // The JVM's first TLS provider: inside Robolectric that is Conscrypt, whose EC parameters SunJSSE cannot load.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty("standin.server", "https://iptv.example");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            switch (exchange.getRequestMethod() + " " + path) {
                case "GET /epg-api/grid":
                    guide(exchange);
                    break;
                case "POST /api/v1/access/resolve":
                    resolve(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    break;
                case "GET /api/v1/vod/catalog":
                    catalog(exchange);
                    break;
                case "POST /api/v1/vod/play":
                case "POST /api/v1/vod/details":
                    movie(exchange, path.endsWith("play"), new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    break;
                default:
                    if (path.startsWith("/playlist/")) {
                        playlist(exchange, path.substring(10).replace(".m3u", ""));
                    } else if (path.startsWith("/media/")) {
                        MediaServer.file(exchange, path);
                    } else if (path.startsWith("/licence/")) {
                        MediaServer.licence(exchange, path.split("/"), body);
                    } else {
                        send(exchange, 404, "text/plain", "Not found");
                    }
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    /** Programmes of the asked channels whose start date lies within start_date..end_date. */
    private static void guide(HttpExchange exchange) throws Exception {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String from = query.getOrDefault("start_date", "");
        String to = query.getOrDefault("end_date", "");
        String ids = query.getOrDefault("channels", "");
        if (!from.matches(DATE) || !to.matches(DATE) || from.compareTo(to) > 0 || ids.isEmpty()) {
            json(exchange, 200, new JSONObject().put("status", "error").put("message", "Bad channels or date range"));
            return;
        }
        JSONObject known = data("guide.json").getJSONObject("channels");
        JSONObject channels = new JSONObject();
        for (String id : ids.split(",")) {
            JSONObject channel = known.optJSONObject(id);
            if (channel == null) {
                continue;
            }
            JSONArray programmes = new JSONArray();
            JSONArray all = channel.getJSONArray("programmes");
            for (int i = 0; i < all.length(); i++) {
                String day = all.getJSONObject(i).getString("start").substring(0, 10);
                if (day.compareTo(from.substring(0, 10)) >= 0 && day.compareTo(to.substring(0, 10)) <= 0) {
                    programmes.put(all.getJSONObject(i));
                }
            }
            channels.put(id, new JSONObject().put("name", channel.getString("name")).put("programmes", programmes));
        }
        json(exchange, 200, new JSONObject().put("status", "ok").put("start_date", from).put("end_date", to)
                .put("channels", channels));
    }

    /** Admits a device under a known access code while the code has a free device place. */
    private static void resolve(HttpExchange exchange, JSONObject request) throws Exception {
        String code = request.optString("access_code");
        JSONObject grant = data("access.json").optJSONObject(code);
        if (grant == null) {
            json(exchange, 200, new JSONObject().put("ok", false).put("error", "Unknown access code"));
            return;
        }
        int max = grant.getInt("max_devices");
        JSONObject answer = new JSONObject().put("max_devices", max);
        synchronized (DEVICES) {
            Set<String> used = DEVICES.computeIfAbsent(code, k -> new HashSet<>());
            String hash = request.getString("device_hash");
            if (!used.contains(hash) && used.size() >= max) {
                json(exchange, 200, answer.put("ok", false).put("devices_used", used.size())
                        .put("error", "Device limit reached"));
                return;
            }
            used.add(hash);
            answer.put("devices_used", used.size());
        }
        PublicKey key = null;
        if (grant.getBoolean("encrypted")) {
            String pem = request.getString("device_public_key").replaceAll("-----[A-Z ]+-----|\\s", "");
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem)));
        }
        String token = MediaServer.hex(random(16));
        synchronized (PLAYLISTS) {
            PLAYLISTS.put(token, new Object[]{code, key});
        }
        json(exchange, 200, answer.put("ok", true).put("playlist_url", "https://iptv.example/playlist/" + token + ".m3u"));
    }

    /** The code's channels as M3U, sealed for the device's key when the code asks for it. */
    private static void playlist(HttpExchange exchange, String token) throws Exception {
        Object[] grant;
        synchronized (PLAYLISTS) {
            grant = PLAYLISTS.get(token);
        }
        if (grant == null) {
            send(exchange, 404, "text/plain", "Unknown playlist");
            return;
        }
        JSONArray ids = data("access.json").getJSONObject((String) grant[0]).getJSONArray("channels");
        JSONObject channels = data("guide.json").getJSONObject("channels");
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject channel = channels.getJSONObject(ids.getString(i));
            m3u.append("#EXTINF:-1 tvg-id=\"").append(ids.getString(i)).append("\" group-title=\"")
                    .append(channel.getString("group")).append("\",").append(channel.getString("name")).append('\n')
                    .append(channel.getString("url")).append('\n');
        }
        if (grant[1] == null) {
            send(exchange, 200, "audio/x-mpegurl", m3u.toString());
            return;
        }
        byte[] key = random(32);
        byte[] nonce = random(12);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, (PublicKey) grant[1],
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        Base64.Encoder base64 = Base64.getEncoder();
        json(exchange, 200, new JSONObject().put("ok", true)
                .put("wrapped_key", base64.encodeToString(rsa.doFinal(key)))
                .put("nonce", base64.encodeToString(nonce))
                .put("ciphertext", base64.encodeToString(aes.doFinal(m3u.toString().getBytes(StandardCharsets.UTF_8)))));
    }

    /** Titles without their descriptions and streams. */
    private static void catalog(HttpExchange exchange) throws Exception {
        JSONArray movies = data("vod.json").getJSONArray("movies");
        JSONArray titles = new JSONArray();
        for (int i = 0; i < movies.length(); i++) {
            JSONObject movie = movies.getJSONObject(i);
            titles.put(new JSONObject().put("id", movie.getInt("id")).put("uid", movie.getString("uid"))
                    .put("title", movie.getString("title")).put("year", movie.getInt("year")));
        }
        json(exchange, 200, new JSONObject().put("ok", true).put("movies", titles));
    }

    /** play: the stream of the movie with this uid; details: the movie with this movie_id, without its stream. */
    private static void movie(HttpExchange exchange, boolean play, JSONObject request) throws Exception {
        JSONArray movies = data("vod.json").getJSONArray("movies");
        for (int i = 0; i < movies.length(); i++) {
            JSONObject movie = movies.getJSONObject(i);
            if (play && movie.getString("uid").equals(request.optString("uid"))) {
                json(exchange, 200, movie.getJSONObject("stream").put("ok", true).put("uid", movie.getString("uid")));
                return;
            }
            if (!play && movie.getInt("id") == request.optInt("movie_id", -1)) {
                movie.remove("stream");
                json(exchange, 200, new JSONObject().put("ok", true).put("movie", movie));
                return;
            }
        }
        json(exchange, 404, new JSONObject().put("ok", false).put("error", "Movie not found"));
    }

    static JSONObject data(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    static void json(HttpExchange exchange, int status, JSONObject body) throws Exception {
        send(exchange, status, "application/json", body.toString());
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
