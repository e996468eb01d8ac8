package unnamed;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves a ClearKey key on its own thread, from clearKeySpec ("kid:key" in hex) or else from the
 * licence server, then starts playback on the main thread with a licence answer that gives the key
 * for its own key id and for each key id listed by the pssh boxes of the stream's init segments.
 * Without a key the item keeps only the licence URL, so the engine's own licence request decides.
 */
public final class ClearKeyLoader implements Runnable {
    private final PlaybackController controller;
    private final String clearKeySpec;
    private final String licenseUrl;
    private final Map licenseHeaders;
    private final String url;
    private final Map headerMap;
    private final LoadErrorPolicy loadErrorPolicy;
    private final RequestConfig requestConfig;
    private final long startPositionMs;
    private final int loadCount;

    public ClearKeyLoader(PlaybackController controller, String clearKeySpec, String licenseUrl, Map licenseHeaders,
            String url, Map headerMap, Map args, LoadErrorPolicy loadErrorPolicy, RequestConfig requestConfig,
            long startPositionMs) {
        this.controller = controller;
        this.clearKeySpec = clearKeySpec;
        this.licenseUrl = licenseUrl;
        this.licenseHeaders = licenseHeaders;
        this.url = url;
        this.headerMap = headerMap;
        this.loadErrorPolicy = loadErrorPolicy;
        this.requestConfig = requestConfig;
        this.startPositionMs = startPositionMs;
        this.loadCount = controller.loadCount;
    }

    @Override
    public void run() {
        byte[] keyResponse = null;
        try {
            KeyInfo key = clearKeySpec.length() > 0 ? PlaybackController.parseKeyPair(clearKeySpec) : null;
            if (key == null && licenseUrl != null && licenseUrl.length() != 0) {
                key = PlaybackController.requestClearKeys(licenseUrl, licenseHeaders);
            }
            if (key != null) {
                keyResponse = licenceAnswer(key, controller.parseDashUrls(url, headerMap));
            }
        } catch (Exception e) {
            Log.w("ClearKeyLoader", "No ClearKey key", e);
        }
        byte[] answer = keyResponse;
        controller.mainHandler.post(() -> start(answer));
    }

    private void start(byte[] keyResponse) {
        // A newer load() supersedes this one, whether it built a player or has a loader of its own;
        // only one player is held.
        if (controller.released || controller.player != null || controller.loadCount != loadCount) {
            return;
        }
        MediaItemBuilder item = new MediaItemBuilder();
        item.uri = Uri.parse(url);
        item.mimeType = "application/dash+xml";
        DrmConfigBuilder drm = new DrmConfigBuilder();
        drm.scheme = DrmUuids.CLEARKEY;
        drm.licenseUri = licenseUrl == null ? null : Uri.parse(licenseUrl);
        drm.requestHeaders = DrmHeaders.copyOf(licenseHeaders);
        drm.keyResponse = keyResponse;
        item.drmConfig = new DrmConfig(drm).buildUpon();
        MediaSourceOptions options = new MediaSourceOptions();
        options.loadErrorPolicy = loadErrorPolicy;
        options.logger = new Logger(24);
        StreamSourceFactory sourceFactory = new StreamSourceFactory(requestConfig);
        sourceFactory.setLoadErrorPolicy(loadErrorPolicy);
        sourceFactory.setOptions(options);
        // A loaded catch-up key that later fails is reported as CATCHUP_KEY_EXPIRED.
        controller.catchUpKeyRequired = controller.isCatchup || controller.isCrickTvCatchup;
        controller.catchUpKeyLoaded = keyResponse != null;
        controller.startPlayback(sourceFactory.createMediaSource(item.build()), startPositionMs);
    }

    /** A ClearKey licence answer (UTF-8 JSON) with the key for its kid and each key id of the init segments. */
    private static byte[] licenceAnswer(KeyInfo key, List initSegments) throws JSONException {
        Set<String> kids = new LinkedHashSet<>();
        kids.add(key.kid);
        for (Object segment : initSegments) {
            addKeyIds((byte[]) segment, kids);
        }
        JSONArray keys = new JSONArray();
        for (String kid : kids) {
            keys.put(new JSONObject().put("kty", "oct").put("kid", kid).put("k", key.key));
        }
        return new JSONObject().put("keys", keys).put("type", "temporary").toString().getBytes(TextCharsets.UTF_8);
    }

    /**
     * Adds, as base64url, the key ids that the version-1 pssh boxes list: after the type come
     * version/flags, the 16-byte system id, the key id count and the key ids.
     */
    private static void addKeyIds(byte[] segment, Set<String> kids) {
        for (int pos = 4; pos + 28 <= segment.length; pos++) {
            if (segment[pos] != 'p' || segment[pos + 1] != 's' || segment[pos + 2] != 's' || segment[pos + 3] != 'h'
                    || segment[pos + 4] != 1) {
                continue;
            }
            int count = ByteBuffer.wrap(segment, pos + 24, 4).getInt();
            for (int index = 0; index < count && pos + 44 + 16 * index <= segment.length; index++) {
                int start = pos + 28 + 16 * index;
                kids.add(Base64.encodeToString(Arrays.copyOfRange(segment, start, start + 16),
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
            }
        }
    }
}
