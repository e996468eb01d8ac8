// Stands in for the streaming service's media files and its ClearKey and Widevine licence servers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONObject;

/** Files under stubs/standin/media (a name.hex file serves name as bytes) and licences from keys.json. */
final class MediaServer {
    static void file(HttpExchange exchange, String path) throws Exception {
        File file = new File(StandInServer.DATA, path.substring(1));
        File hex = new File(file.getPath() + ".hex");
        byte[] body;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else if (hex.isFile()) {
            // '#' starts a comment up to the end of the line.
            body = unhex(new String(Files.readAllBytes(hex.toPath()), StandardCharsets.UTF_8)
                    .replaceAll("#[^\n]*|\\s", ""));
        } else {
            body = null;
        }
        if (body == null) {
            StandInServer.send(exchange, 404, "text/plain", "Not found");
            return;
        }
        String type = path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : path.endsWith(".mpd") ? "application/dash+xml" : "application/octet-stream";
        StandInServer.send(exchange, 200, type, body);
    }

    /**
     * POST /licence/<clearkey|widevine>/<content> with the content's X-Licence-Token header. ClearKey: {"kids":[...]}
     * gets the key of each known kid (the all-zero kid asks for all of the content's keys). Widevine: a pssh box with
     * Widevine's system id naming the content's key id gets the HMAC-SHA256 of the request under that key.
     * Unknown content answers 404, a wrong token, a revoked content or no known key 403, a malformed request 400.
     */
    static void licence(HttpExchange exchange, String[] path, byte[] body) throws Exception {
        JSONObject scheme = path.length == 4 ? StandInServer.data("keys.json").optJSONObject(path[2]) : null;
        JSONObject content = scheme != null ? scheme.optJSONObject(path[3]) : null;
        if (content == null) {
            StandInServer.send(exchange, 404, "text/plain", "Unknown licence");
            return;
        }
        if (!content.getString("token").equals(exchange.getRequestHeaders().getFirst("X-Licence-Token"))
                || content.optBoolean("revoked")) {
            StandInServer.send(exchange, 403, "text/plain", "Licence refused");
            return;
        }
        JSONObject keys = content.getJSONObject("keys");
        if (path[2].equals("widevine")) {
            String kid = keys.keys().next();
            if (body.length < 32 || !new String(body, 4, 4, StandardCharsets.ISO_8859_1).equals("pssh")
                    || !hex(Arrays.copyOfRange(body, 12, 28)).equals("edef8ba979d64acea3c827dcd51d21ed")) {
                StandInServer.send(exchange, 400, "text/plain", "Not a Widevine pssh box");
            } else if (!hex(body).contains(kid)) {
                StandInServer.send(exchange, 403, "text/plain", "No key for this key id");
            } else {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(unhex(keys.getString(kid)), "HmacSHA256"));
                StandInServer.send(exchange, 200, "application/octet-stream", mac.doFinal(body));
            }
            return;
        }
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        JSONArray kids = request.getJSONArray("kids");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < kids.length(); i++) {
            String asked = hex(Base64.getUrlDecoder().decode(kids.getString(i)));
            for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
                String kid = it.next();
                if (kid.equals(asked) || asked.equals("00000000000000000000000000000000")) {
                    answer.put(jwk(kid, keys.getString(kid)));
                }
            }
        }
        if (answer.length() == 0) {
            StandInServer.send(exchange, 403, "text/plain", "No key for these key ids");
            return;
        }
        StandInServer.json(exchange, 200, new JSONObject().put("keys", answer)
                .put("type", request.optString("type", "temporary")));
    }

    private static JSONObject jwk(String kid, String key) throws Exception {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return new JSONObject().put("kty", "oct").put("kid", base64.encodeToString(unhex(kid)))
                .put("k", base64.encodeToString(unhex(key)));
    }

    static byte[] unhex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
