/*
 * Drives one embedded video player view that receives its commands over a per-view MethodChannel.
 * load() releases any earlier player and resets the per-load flags, then reads the argument map. A
 * ClearKey DASH stream with a license URL or key spec is handed to a ClearKeyLoader on a new
 * thread. Any other stream gets a media item, optional DRM settings and a source factory, and
 * startPlayback() builds the track selector, bandwidth estimator and player. Static helpers handle
 * header maps, URL joining, base64url and hex decoding, ClearKey license requests and
 * redirect-following GETs. parseDashUrls() reads a DASH manifest and fetches its initialization
 * segments in parallel.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.media3.exoplayer.dash.DashMediaSource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackController implements Playback {
    /**
     * Converts any Map into a new insertion-ordered map of String to String; a non-Map argument,
     * including null, or a null entry set gives the shared EmptyStringMap.INSTANCE.
     */
    public static Map toStringMap(Object raw) {
        Map source = raw instanceof Map ? (Map) raw : null;
        if (source == null) {
            return EmptyStringMap.INSTANCE;
        }
        Set entries = source.entrySet();
        if (entries == null) {
            return EmptyStringMap.INSTANCE;
        }
        // The initial capacity never goes below 16, even for a map with one entry.
        int capacity = MapSizing.capacityFor(SizeHelpers.defaultSize(entries));
        Map result = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Map.Entry entry : (Set<Map.Entry>) entries) {
            // String.valueOf turns a null key or value into the text "null", and keys that become
            // equal text keep only the last value.
            String key = String.valueOf(entry.getKey());
            String value = String.valueOf(entry.getValue());
            result.put(key, value);
        }
        return result;
    }

    /**
     * Builds the HTTP request settings for media loading: the user agent comes from the headers,
     * every header is copied over, and fixed 15-second timeouts with cross-protocol redirects are
     * set.
     */
    public static RequestConfig buildRequestConfig(Map requestHeaders) {
        RequestConfig config = new RequestConfig(0);
        Map.Entry userAgent = null;
        Iterator iterator = requestHeaders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Only the first User-Agent key found, in any letter case, supplies config.userAgent;
            // the casts require String keys, which toStringMap provides.
            if (TextOps.equalsIgnoreCase((String) entry.getKey(), "User-Agent")) {
                userAgent = entry;
                break;
            }
        }
        config.userAgent = userAgent != null ? (String) userAgent.getValue() : null;
        Map headerMap = new LinkedHashMap(MapSizing.capacityFor(requestHeaders.size()));
        for (Map.Entry entry : (Set<Map.Entry>) requestHeaders.entrySet()) {
            String headerName = (String) entry.getKey();
            // Normalizes the spelling of the User-Agent header name
            if (TextOps.equalsIgnoreCase(headerName, "User-Agent")) {
                headerName = "User-Agent";
            }
            // If the map holds two User-Agent spellings, such as "user-agent" and "USER-AGENT",
            // both become "User-Agent" here and the later one overwrites the earlier.
            headerMap.put(headerName, entry.getValue());
        }
        config.setHeaders(headerMap);
        config.connectTimeoutMs = 15000;
        config.readTimeoutMs = 15000;
        config.allowCrossProtocolRedirects = true;
        return config;
    }

    public static String resolveUrl(String baseUrl, String baseUrlOverride, String segment) {
        if (!TextOps.startsWith(segment, "http://", false) && !TextOps.startsWith(segment, "https://", false)) {
            String aggregate = baseUrlOverride;
            if (!TextOps.startsWith(baseUrlOverride, "http://", false)
                    && !TextOps.startsWith(baseUrlOverride, "https://", false)) {
                // A relative BaseURL is resolved against the manifest's directory
                String cleaned = TextSearch.cleanUrl(baseUrl);
                int slashIndex = TextSearch.lastIndexOf(cleaned, '/');
                String prefix = slashIndex != -1 ? cleaned.substring(0, slashIndex) : cleaned;
                aggregate = prefix + "/" + baseUrlOverride;
            }
            // Makes sure exactly one slash separates the base from the segment when the base does
            // not already end in one.
            if (!aggregate.endsWith("/")) {
                aggregate = aggregate.concat("/");
            }
            return aggregate.concat(segment);
        }
        return segment;
    }

    /**
     * Decodes base64url text: it trims the input, maps '-' to '+' and '_' to '/', then restores
     * the padding that the URL-safe form leaves out.
     */
    public static byte[] decodeBase64Url(String value) {
        String encoded = TextOps.replaceChar(TextSearch.trim(value).toString(), '-', '+').replace('_', '/');
        // Restores the padding to a multiple of four characters
        int padCount = (4 - encoded.length() % 4) % 4;
        if (padCount < 0) {
            String message = "Count 'n' must be non-negative, but was " + padCount + ".";
            throw new IllegalArgumentException(message);
        }
        String padding;
        // For example, a 22-character value gives (4 - 22 % 4) % 4 = 2, so "==" is appended to
        // reach 24 characters; a length already divisible by four gets no padding.
        if (padCount != 0) {
            padding = "=";
            if (padCount != 1) {
                char paddingChar = "=".charAt(0);
                char[] chars = new char[padCount];
                for (int index = 0; index < padCount; index++) {
                    chars[index] = paddingChar;
                }
                padding = new String(chars);
            }
        } else {
            padding = "";
        }
        return Base64.decode(encoded.concat(padding), Base64.NO_WRAP);
    }

    /**
     * Parses a "keyIdHex:keyHex" spec into a KeyInfo. It returns null unless there are exactly two
     * parts and each part is a valid 32-digit hex string, that is, 16 bytes.
     */
    public static KeyInfo parseKeyPair(String raw) {
        String token = TextSearch.trim(raw).toString();
        String delimiter = String.valueOf(new char[]{':'}[0]);
        int index = TextSearch.indexOf(token, delimiter, 0, false);
        List parts;
        if (index != -1) {
            ArrayList collected = new ArrayList(10);
            parts = collected;
            int start = 0;
            // Splits on every colon, keeping empty pieces. For example, "ab:" gives ["ab", ""],
            // and "a:b:c" gives three parts, which is rejected below.
            do {
                collected.add(token.subSequence(start, index).toString());
                start = delimiter.length() + index;
                index = TextSearch.indexOf(token, delimiter, start, false);
            } while (index != -1);
            collected.add(token.subSequence(start, token.length()).toString());
        } else {
            parts = ListFactory.single(token.toString());
        }
        if (parts.size() == 2) {
            byte[] kidBytes = hexToBytes((String) parts.get(0));
            if (kidBytes != null) {
                byte[] keyBytes = hexToBytes((String) parts.get(1));
                if (keyBytes != null && kidBytes.length == 16 && keyBytes.length == 16) {
                    ByteBuffer buffer = ByteBuffer.wrap(kidBytes);
                    // ByteBuffer reads big-endian, so the first 8 key-id bytes form the UUID's
                    // high half and the last 8 its low half.
                    UUID keyId = new UUID(buffer.getLong(), buffer.getLong());
                    // Both values are re-encoded as unpadded URL-safe base64 without line breaks,
                    // the same form requestClearKeys gets from the server's JSON.
                    String kid = Base64.encodeToString(kidBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                    String kv = Base64.encodeToString(keyBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                    return new KeyInfo(keyId, kid, kv, 5);
                }
            }
        }
        return null;
    }

    /**
     * Posts a JSON key request to a ClearKey license URL and turns the first returned key into a
     * KeyInfo. JSON errors, a missing "keys" array, an HTTP failure or a key id that is not 16
     * bytes all throw to the caller.
     */
    public static KeyInfo requestClearKeys(String licenseUrl, Map headerMap) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(licenseUrl).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Content-Type", "application/json");
        for (Map.Entry entry : (Set<Map.Entry>) headerMap.entrySet()) {
            String headerName = (String) entry.getKey();
            String headerValue = (String) entry.getValue();
            // The caller's own Content-Type header, in any case, is skipped so the JSON content
            // type set above is kept.
            if (TextOps.equalsIgnoreCase(headerName, "Content-Type")) continue;
            connection.setRequestProperty(headerName, headerValue);
        }
        try {
            OutputStream outputStream = connection.getOutputStream();
            Charset charset = TextCharsets.DEFAULT;
            try {
                // The request body is a fixed JSON text, the same for every call.
                byte[] requestBody = "{\"kids\":[\"AAAAAAAAAAAAAAAAAAAAAA\"],\"type\":\"temporary\"}".getBytes(charset);
                outputStream.write(requestBody);
            } catch (Throwable error) {
                // On a write failure the stream is closed with the error attached, then the error
                // is rethrown. On success it is closed explicitly below before the response is
                // read.
                LibSupport.closeFinally(outputStream, error);
                throw error;
            }
            outputStream.close();
            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
            String response;
            try {
                response = LibSupport.readText(reader);
            } catch (Throwable error) {
                LibSupport.closeFinally(reader, error);
                throw error;
            }
            reader.close();
            // Only the first key object in the response's "keys" array is used; any further keys
            // are ignored.
            JSONObject first = new JSONObject(response).getJSONArray("keys").getJSONObject(0);
            String kidB64 = first.getString("kid");
            String kB64 = first.getString("k");
            byte[] kidBytes = decodeBase64Url(kidB64);
            if (kidBytes.length != 16) {
                throw new IllegalArgumentException("Unexpected key id length");
            }
            ByteBuffer buffer = ByteBuffer.wrap(kidBytes);
            UUID keyId = new UUID(buffer.getLong(), buffer.getLong());
            // The KeyInfo keeps the server's original base64url strings; only the key id is
            // decoded, to build the UUID.
            return new KeyInfo(keyId, kidB64, kB64, 5);
        } finally {
            // The connection is disconnected whether the request succeeds or throws.
            connection.disconnect();
        }
    }

    /**
     * Decodes a hex string into bytes. It returns null for empty input, an odd length or any
     * character outside 0-9, a-f and A-F.
     */
    public static byte[] hexToBytes(String input) {
        String clean = TextSearch.trim(input).toString();
        if (clean.length() != 0 && clean.length() % 2 == 0) {
            for (int index = 0; index < clean.length(); index++) {
                char ch = clean.charAt(index);
                // The check against ':' works because ':' is the character right after '9', so '0'
                // to '9' are the only digits that pass.
                if (('0' > ch || ch >= ':') && ('a' > ch || ch >= 'g') && ('A' > ch || ch >= 'G')) {
                    return null;
                }
            }
            int size = clean.length() / 2;
            byte[] result = new byte[size];
            for (int index = 0; index < size; index++) {
                int start = index * 2;
                String pair = clean.substring(start, start + 2);
                RadixUtil.checkRadix(16);
                // Each two-digit pair is parsed as 0-255 and cast to a signed byte. For example,
                // "0aFF" gives {10, -1}, because 255 wraps to -1.
                result[index] = (byte) Integer.parseInt(pair, 16);
            }
            return result;
        }
        return null;
    }

    /**
     * Reports whether the lowercased Build.HARDWARE or Build.BOARD name equals or contains one of
     * the listed chip-family names. buildSelectorParams uses it to decide whether to lift the 720p
     * cap.
     */
    public static boolean isSetTopBox() {
        String hardwareName = Build.HARDWARE;
        Locale locale = Locale.ROOT;
        // A null build field is treated as the empty string, so it can match nothing.
        String hardware = (hardwareName == null ? "" : hardwareName).toLowerCase(locale);
        String boardName = Build.BOARD;
        String board = (boardName != null ? boardName : "").toLowerCase(locale);
        return hardware.equals("bigfish") || TextSearch.indexOfDefault(hardware, "hi3751", 0, 2) >= 0
                || TextSearch.indexOfDefault(hardware, "hisi", 0, 2) >= 0 || board.equals("bigfish")
                || TextSearch.indexOfDefault(board, "hi3751", 0, 2) >= 0
                || TextSearch.indexOfDefault(hardware, "amlogic", 0, 2) >= 0;
    }

    /**
     * Replaced on each startPlayback(); buildSelectorParams reads its current parameters.
     */
    public VideoTrackSelector trackSelector;
    public final Context context;
    public final MethodChannel session;
    public final Handler mainHandler;
    public final PlaybackListener listener;
    /**
     * The current player, or null before the first playback, after release(), or while load()
     * waits on a ClearKeyLoader thread.
     */
    public VideoPlayer player;
    /**
     * Once true, further release() calls return at once.
     */
    public boolean released;
    public boolean prepared;
    public final PlayerViewImpl playerView;
    public int maxVideoHeight;
    public boolean isCatchup;
    public boolean isCrickTvCatchup;
    public boolean isMovie;
    public final HashMap cache;
    /**
     * Set by every load() from the lowercased licenseType argument; it is not cleared elsewhere in
     * this class.
     */
    public boolean isClearKey;
    /**
     * Read by buildSelectorParams, where only hybrid streams may go above 720p on devices with
     * less memory.
     */
    public boolean isHybrid;
    /** Set by PlayerStateReporter's one silent retry of a live channel; cleared by load(). */
    public boolean retried;
    /** A catch-up stream whose ClearKey key ClearKeyLoader resolved; cleared by load(). */
    public boolean catchUpKeyRequired;
    public boolean catchUpKeyLoaded;
    /** Counts load() calls, so a ClearKeyLoader that a newer load() overtook starts nothing. */
    public int loadCount;

    /**
     * maxVideoHeight is the video height cap in buildSelectorParams; -1 means no cap.
     */
    public PlaybackController(Context context, ManifestAndTrackHelper messenger, int viewId, PlaybackListener listener) {
        this.context = context;
        this.listener = listener;
        // Each view gets its own channel, named from the view id, so commands for different
        // players do not cross.
        this.session = new MethodChannel(messenger, "lanterix/player/" + viewId);
        this.mainHandler = new Handler(Looper.getMainLooper());
        PlayerViewImpl playerView = new PlayerViewImpl(context);
        // The view shows no built-in controls and cannot take focus, nor can its children.
        playerView.setUseController(false);
        playerView.setFocusable(false);
        playerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.playerView = playerView;
        this.maxVideoHeight = -1;
        this.cache = new HashMap();
        // Incoming channel calls are handled by PlayerCallHandler from this point until release()
        // removes the handler.
        this.session.setCallHandler(new PlayerCallHandler(this));
    }

    /**
     * Starts a new stream from the argument map sent over the channel. It tears down the previous
     * player first, so at most one player exists per controller.
     */
    public final void load(Map args) {
        // Incremented first, so any ClearKeyLoader started by an earlier call sees a different
        // count.
        this.loadCount++;
        // The view is detached before the old player is released, so it never shows a released
        // player.
        this.playerView.setPlayer(null);
        VideoPlayer previousPlayer = this.player;
        if (previousPlayer != null) {
            previousPlayer.release();
        }
        this.player = null;
        this.retried = false;
        this.catchUpKeyRequired = false;
        this.catchUpKeyLoaded = false;
        String url = String.valueOf(args.get("url"));
        boolean catchupFlag = StringUtils.areEqual(args.get("isCatchup"), Boolean.TRUE);
        // A stream counts as catch-up if the flag is set or if its URL contains "utc=", even when
        // the flag is absent.
        this.isCatchup = catchupFlag || TextSearch.indexOfDefault(url, "utc=", 0, 2) >= 0;
        this.isCrickTvCatchup = StringUtils.areEqual(args.get("isCrickTvCatchup"), Boolean.TRUE);
        this.isHybrid = StringUtils.areEqual(args.get("hybrid"), Boolean.TRUE);
        Map headerMap = toStringMap(args.get("headers"));
        boolean isDash = StringUtils.areEqual(args.get("isDash"), Boolean.TRUE);
        this.isMovie = StringUtils.areEqual(args.get("isMovie"), Boolean.TRUE);
        // Movies and CrickTv catch-up share MovieLoadErrorPolicy; every other stream uses the
        // plain LoadErrorPolicy.
        LoadErrorPolicy loadErrorPolicy = this.isMovie || this.isCrickTvCatchup ? new MovieLoadErrorPolicy(0) : new LoadErrorPolicy(-1);
        Object licenseTypeValue = args.get("licenseType");
        String licenseTypeText;
        String licenseType;
        // The license type is lowercased with Locale.ROOT, and a missing type becomes "", so
        // substring checks like "clearkey" work in any case and never see null.
        if (licenseTypeValue != null && (licenseTypeText = licenseTypeValue.toString()) != null) {
            licenseType = licenseTypeText.toLowerCase(Locale.ROOT);
        } else {
            licenseType = null;
        }
        if (licenseType == null) {
            licenseType = "";
        }
        this.isClearKey = TextSearch.indexOfDefault(licenseType, "clearkey", 0, 2) >= 0;
        Object licenseUrlValue = args.get("licenseUrl");
        String licenseUrl = licenseUrlValue != null ? licenseUrlValue.toString() : null;
        Map licenseHeaders = toStringMap(args.get("licenseHeaders"));
        Object clearKeySpecValue = args.get("clearKeySpec");
        String clearKeySpec = clearKeySpecValue != null ? clearKeySpecValue.toString() : null;
        if (clearKeySpec == null) {
            clearKeySpec = "";
        }
        Object startValue = args.get("startPositionMs");
        Number startNumber = startValue instanceof Number ? (Number) startValue : null;
        // A start position that is not a Number, or is missing, becomes 0, which startPlayback
        // treats as "play from the default position".
        long startPositionMs = startNumber != null ? startNumber.longValue() : 0L;
        RequestConfig requestConfig = buildRequestConfig(headerMap);
        // ClearKey DASH streams resolve their keys on a background thread first
        if (isDash && TextSearch.indexOfDefault(licenseType, "clearkey", 0, 2) >= 0
                && (licenseUrl != null && licenseUrl.length() != 0 || clearKeySpec.length() > 0)) {
            // This path returns without a player: the ClearKeyLoader thread gets everything
            // startPlayback would need, including the start position, and this controller's player
            // stays null until something else starts one.
            new Thread(new ClearKeyLoader(this, clearKeySpec, licenseUrl, licenseHeaders, url, headerMap, args, loadErrorPolicy, requestConfig, startPositionMs)).start();
            return;
        }
        MediaItemBuilder itemBuilder = new MediaItemBuilder();
        itemBuilder.uri = Uri.parse(url);
        if (isDash) {
            itemBuilder.mimeType = "application/dash+xml";
        }
        // DRM is attached only when both a license type and a non-empty license URL are given.
        // ClearKey is checked before Widevine, so a type naming both is treated as ClearKey.
        if (licenseType.length() > 0 && licenseUrl != null && licenseUrl.length() != 0) {
            UUID scheme;
            if (TextSearch.indexOfDefault(licenseType, "clearkey", 0, 2) >= 0) {
                scheme = DrmUuids.CLEARKEY;
            } else {
                if (TextSearch.indexOfDefault(licenseType, "widevine", 0, 2) < 0) {
                    // An unsupported DRM type is only logged. The old player has already been
                    // released, so nothing plays after this return.
                    Logger.log("Unsupported DRM");
                    return;
                }
                scheme = DrmUuids.WIDEVINE;
            }
            DrmConfigBuilder drmBuilder = new DrmConfigBuilder();
            drmBuilder.scheme = scheme;
            drmBuilder.licenseUri = Uri.parse(licenseUrl);
            drmBuilder.requestHeaders = DrmHeaders.copyOf(licenseHeaders);
            itemBuilder.drmConfig = new DrmConfig(drmBuilder).buildUpon();
        }
        MediaSourceOptions options = new MediaSourceOptions();
        options.loadErrorPolicy = loadErrorPolicy;
        options.logger = new Logger(24);
        // When repairCrickTvPssh is true, the stream is always built as DASH with
        // ManifestAndTrackHelper as the manifest parser, whatever isDash says.
        if (StringUtils.areEqual(args.get("repairCrickTvPssh"), Boolean.TRUE)) {
            DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(requestConfig);
            dashFactory.loadErrorHandlingPolicy = loadErrorPolicy;
            dashFactory.manifestParser = new ManifestAndTrackHelper(requestConfig);
            dashFactory.drmOptions = options;
            this.startPlayback(dashFactory.createMediaSource(itemBuilder.build()), startPositionMs);
            return;
        }
        // Every other stream goes through StreamSourceFactory with the same error policy and DRM
        // options.
        StreamSourceFactory sourceFactory = new StreamSourceFactory(requestConfig);
        sourceFactory.setLoadErrorPolicy(loadErrorPolicy);
        sourceFactory.setOptions(options);
        MediaSource source = sourceFactory.createMediaSource(itemBuilder.build());
        this.startPlayback(source, startPositionMs);
    }

    /**
     * Builds a fresh track selector, bandwidth estimator and player for the given source, attaches
     * them to the view and starts playback. load() has already released any previous player.
     */
    public final void startPlayback(MediaSource mediaSource, long startPositionMs) {
        AdaptiveSelectionFactory selectionFactory = new AdaptiveSelectionFactory(0.93F, 4000);
        Context context = this.context;
        VideoTrackSelector trackSelector = new VideoTrackSelector(context, selectionFactory);
        this.trackSelector = trackSelector;
        // Selector parameters are computed from the new selector's defaults, so the video size cap
        // reflects the current maxVideoHeight and isHybrid.
        RenderConfig renderConfig = this.buildSelectorParams(trackSelector);
        trackSelector.setParameters(new SelectorParameters(renderConfig));
        Long timeUnset = VideoPlayer.TIME_UNSET;
        Context appContext = context == null ? null : context.getApplicationContext();
        HashMap initialBitrates = new HashMap(8);
        initialBitrates.put(0, 1000000L);
        initialBitrates.put(2, timeUnset);
        initialBitrates.put(3, timeUnset);
        initialBitrates.put(4, timeUnset);
        initialBitrates.put(5, timeUnset);
        initialBitrates.put(10, timeUnset);
        initialBitrates.put(9, timeUnset);
        initialBitrates.put(7, timeUnset);
        // Every key placed above, including 0, is overwritten here, so the estimator starts with
        // 8,000,000 for all eight keys.
        for (Integer key : (Set<Integer>) initialBitrates.keySet()) {
            initialBitrates.put(key, 8000000L);
        }
        BitrateEstimator bandwidthMeter = new BitrateEstimator(appContext, initialBitrates);
        // requireNonNull makes a null context throw here, before any player is built.
        RendererProvider renderers = new DeviceRendererProvider(Objects.requireNonNull(context));
        renderers.decoderFallback = true;
        renderers.listener = new PlayerCallHandler(this);
        PlayerBuilder playerBuilder = new PlayerBuilder(context, new ValueSupplier(2, renderers), new ContextSupplier(context, 1));
        playerBuilder.setTrackSelector(trackSelector);
        // The track selector and bandwidth meter must be set before build() is called; the checks
        // throw if build() already ran or the placeholder meter is passed.
        CommonUtils.checkState(!playerBuilder.buildCalled);
        Checks.checkArgument(bandwidthMeter != PlaceholderMeter.INSTANCE);
        playerBuilder.bandwidthMeterSupplier = new ValueSupplier(5, bandwidthMeter);
        VideoPlayer player = playerBuilder.build();
        this.player = player;
        // Cleared for every new player, so a stale true from the previous stream is not carried
        // over.
        this.prepared = false;
        PlayerStateReporter playerListener = new PlayerStateReporter(this, player);
        player.listeners.add(playerListener);
        this.playerView.setPlayer(player);
        // A positive start position seeks to that time in source 0 without resetting. Zero or
        // negative uses index -1 with TIME_UNSET and a reset, which lets the player choose its
        // default start.
        if (startPositionMs > 0L) {
            player.verifyThread();
            List mediaSources = Collections.singletonList(mediaSource);
            player.verifyThread();
            player.setMediaSources(mediaSources, 0, startPositionMs, false);
        } else {
            player.verifyThread();
            List mediaSources = Collections.singletonList(mediaSource);
            player.verifyThread();
            player.verifyThread();
            player.setMediaSources(mediaSources, -1, VideoPlayer.TIME_UNSET, true);
        }
        // Preparing and then setting play-when-ready starts playback as soon as the source is
        // ready.
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Positive maxVideoHeight caps only the video height and skips every device check below.
     * Otherwise no cap applies when the device is not low-RAM and has more than 2,000,000,000
     * bytes of memory, or when that query throws. Below that, the cap is lifted only for a hybrid
     * stream with a 1920x1080 AVC decoder and enough memory; non-hybrid streams on such devices
     * always end at 1280x720.
     */
    public final RenderConfig buildSelectorParams(VideoTrackSelector trackSelector) {
        Context context = this.context;
        RenderConfig renderConfig = new RenderConfig(trackSelector.parameters);
        // The viewport is unbounded, so only the width and height limits below restrict the chosen
        // track.
        renderConfig.viewportWidth = Integer.MAX_VALUE;
        renderConfig.viewportHeight = Integer.MAX_VALUE;
        renderConfig.viewportOrientationMayChange = true;
        renderConfig.forceLowestBitrate = false;
        int heightLimit = this.maxVideoHeight;
        // Any positive height cap returns at once, limiting height but never width.
        if (heightLimit > 0) {
            renderConfig.targetVideoHeight = heightLimit;
            renderConfig.maxVideoWidth = Integer.MAX_VALUE;
            renderConfig.maxVideoHeight = heightLimit;
            return renderConfig;
        }
        renderConfig.maxVideoWidth = Integer.MAX_VALUE;
        renderConfig.maxVideoHeight = Integer.MAX_VALUE;
        try {
            // The cap is lifted for a device that is not low-RAM and has more than 2,000,000,000
            // bytes in total; a device reporting exactly that amount goes on to the decoder check.
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (!manager.isLowRamDevice()) {
                ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
                manager.getMemoryInfo(memory);
                if (memory.totalMem > 2000000000L) {
                    return renderConfig;
                }
            }
        } catch (Exception exception) {
            // If the memory query throws, for example when the service is missing, no cap is
            // applied.
            return renderConfig;
        }
        // Without a 1080p AVC decoder the resolution is capped at 720p
        boolean fullHdCapable = false;
        try {
            MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
            // The label lets the loop stop at the first decoder that can handle 1920x1080 AVC.
            search:
            for (MediaCodecInfo codecInfo : codecInfos) {
                if (!codecInfo.isEncoder()) {
                    for (String type : codecInfo.getSupportedTypes()) {
                        if (TextOps.equalsIgnoreCase(type, "video/avc")) {
                            MediaCodecInfo.VideoCapabilities videoCapabilities = codecInfo.getCapabilitiesForType("video/avc")
                                    .getVideoCapabilities();
                            if (videoCapabilities != null && videoCapabilities.isSizeSupported(1920, 1080)) {
                                fullHdCapable = true;
                                break search;
                            }
                            // After a decoder's AVC entry fails the size check, its other types
                            // are skipped and the search moves to the next codec.
                            break;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // If the codec list cannot be read, the device is assumed to handle full HD.
            fullHdCapable = true;
        }
        if (fullHdCapable && this.isHybrid) {
            try {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
                manager.getMemoryInfo(memory);
                // A hybrid stream is uncapped on a non-low-RAM device with at least 1,400,000,000
                // bytes. For example, 1,500,000,000 passes here though it failed the first check.
                if (!manager.isLowRamDevice() && memory.totalMem >= 1400000000L) {
                    return renderConfig;
                }
                // Set-top boxes are also uncapped for hybrid streams when the system is not
                // currently in a low-memory state.
                if (isSetTopBox() && !memory.lowMemory) {
                    return renderConfig;
                }
            } catch (Exception exception) {
            }
        }
        // Every path that reaches here, including a failed memory query in the hybrid check, caps
        // the stream at 1280x720.
        renderConfig.maxVideoWidth = 1280;
        renderConfig.maxVideoHeight = 720;
        return renderConfig;
    }

    /**
     * Tears the controller down once. It stops channel calls, resets the display mode and height
     * cap, releases the player and tells the listener last, after the state is already cleared.
     */
    @Override
    public final void release() {
        if (this.released) {
            return;
        }
        this.released = true;
        // Removing the call handler first keeps late channel calls from reaching a half-released
        // controller.
        this.session.setCallHandler(null);
        if (this.maxVideoHeight != -1) {
            this.maxVideoHeight = -1;
        }
        // A rate of 0 sets preferredDisplayModeId to 0, which clears any refresh-rate preference
        // made during playback.
        this.setRefreshRate(0);
        this.playerView.setPlayer(null);
        this.playerView.setKeepScreenOn(false);
        VideoPlayer player = this.player;
        if (player != null) {
            player.release();
        }
        this.player = null;
        this.listener.onReleased(this);
    }

    @Override
    public final View getView() {
        return this.playerView;
    }

    /**
     * Sets the window's preferred display mode to the highest-resolution mode whose refresh rate
     * is within 1 Hz of the given rate. A rate of 0 or less, or no matching mode, clears the
     * preference.
     */
    public final void setRefreshRate(int rate) {
        Context context = this.context;
        Activity activity = null;
        // Unwraps ContextWrapper layers until an Activity is found; if there is none, the method
        // does nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (activity == null) return;
        try {
            Display.Mode[] supportedModes = activity.getWindowManager().getDefaultDisplay().getSupportedModes();
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            int modeId = 0;
            if (rate > 0) {
                // Picks the largest display mode whose refresh rate matches
                ArrayList matching = new ArrayList();
                for (Display.Mode mode : supportedModes) {
                    // For example, a rate of 60 matches a 59.94 Hz mode, since the difference of
                    // 0.06 is under 1.0, but not a 50 Hz mode.
                    if (Math.abs(mode.getRefreshRate() - rate) < 1.0F) {
                        matching.add(mode);
                    }
                }
                Display.Mode bestMode = null;
                Iterator iterator = matching.iterator();
                if (iterator.hasNext()) {
                    bestMode = (Display.Mode) iterator.next();
                    int maxPixels = bestMode.getPhysicalWidth() * bestMode.getPhysicalHeight();
                    while (iterator.hasNext()) {
                        Display.Mode candidate = (Display.Mode) iterator.next();
                        int pixels = candidate.getPhysicalWidth() * candidate.getPhysicalHeight();
                        // Only a strictly larger pixel count replaces the best mode, so among
                        // equal sizes the first listed mode wins.
                        if (maxPixels < pixels) {
                            maxPixels = pixels;
                            bestMode = candidate;
                        }
                    }
                }
                if (bestMode != null) {
                    modeId = bestMode.getModeId();
                }
            }
            // Any exception from the display or window calls is swallowed, leaving the preference
            // unchanged.
            attributes.preferredDisplayModeId = modeId;
            activity.getWindow().setAttributes(attributes);
        } catch (Exception exception) {
        }
    }

    /**
     * Fetches a DASH manifest, builds the initialization-segment URL for each matched tag in each
     * adaptation set, fetches those URLs in parallel through InitSegmentFetcher threads, and
     * returns the distinct byte arrays they collect. Any exception gives EmptyItems.INSTANCE.
     */
    public final List parseDashUrls(String url, Map headers) {
        try {
            // Relative URLs are resolved against the address reached after redirects, not the
            // requested one.
            HttpResponse response = fetchWithRedirects(url, headers);
            String finalUrl = response.url;
            byte[] body = response.body;
            String manifest = new String(body, TextCharsets.DEFAULT);
            Pattern baseUrlPattern = Pattern.compile("<BaseURL>([^<]+)</BaseURL>");
            Matcher baseUrlMatcher = baseUrlPattern.matcher(manifest);
            RegexMatch baseUrlMatch = LibSupport.findMatch(baseUrlMatcher, 0, manifest);
            String baseUrlValue;
            String baseUrlOverride;
            // Only the first BaseURL in the whole manifest is used, trimmed, for every adaptation
            // set; if there is none, "" is used, which means the manifest's directory.
            if (baseUrlMatch == null || (baseUrlValue = baseUrlMatch.groupValues().get(1)) == null
                    || (baseUrlOverride = TextSearch.trim(baseUrlValue).toString()) == null) {
                baseUrlOverride = "";
            }
            ArrayList mediaUrls = new ArrayList();
            int searchStart = 0;
            while (true) {
                // Adaptation sets are found by plain text search rather than XML parsing.
                int adaptStart = TextSearch.indexOfDefault(manifest, "<AdaptationSet", searchStart, 4);
                if (adaptStart < 0) {
                    break;
                }
                // The slice ends before the closing tag, or at the end of the text if the closing
                // tag is missing.
                searchStart = TextSearch.indexOfDefault(manifest, "</AdaptationSet>", adaptStart, 4);
                if (searchStart < 0) {
                    searchStart = manifest.length();
                }
                String adaptationSet = manifest.substring(adaptStart, searchStart);
                // Moving one past the slice end guarantees progress, so the same adaptation set is
                // never found twice.
                searchStart++;
                Pattern initPattern = Pattern.compile("initialization=\"([^\"]+)\"");
                Matcher initMatcher = initPattern.matcher(adaptationSet);
                RegexMatch initMatch = LibSupport.findMatch(initMatcher, 0, adaptationSet);
                // Adaptation sets without an initialization attribute add no URLs.
                if (initMatch == null) continue;
                String template = initMatch.groupValues().get(1);
                if (template == null) continue;
                TagPattern tagPattern = new TagPattern();
                MatchSequence representationMatches;
                if (adaptationSet.length() >= 0) {
                    MatchFinder finder = new MatchFinder(tagPattern, adaptationSet);
                    representationMatches = new MatchSequence(finder);
                } else {
                    StringBuilder builder = MessageBuilder.start(0, "Start index out of bounds: ", ", input length: ");
                    Logger.reportBounds(adaptationSet.length(), builder);
                    representationMatches = null;
                }
                MatchIterator representationIterator = new MatchIterator(representationMatches);
                while (representationIterator.hasNext()) {
                    Matcher representationTag = representationIterator.next().matcher;
                    Pattern idPattern = Pattern.compile("\\bid=\"([^\"]+)\"");
                    String idInput = representationTag.group();
                    Matcher idMatcher = idPattern.matcher(idInput);
                    RegexMatch idMatch = LibSupport.findMatch(idMatcher, 0, idInput);
                    // Matched tags without an id are skipped; a missing bandwidth only becomes an
                    // empty substitution.
                    if (idMatch == null) continue;
                    String representationId = idMatch.groupValues().get(1);
                    if (representationId == null) continue;
                    Pattern bandwidthPattern = Pattern.compile("\\bbandwidth=\"([^\"]+)\"");
                    String bandwidthInput = representationTag.group();
                    Matcher bandwidthMatcher = bandwidthPattern.matcher(bandwidthInput);
                    RegexMatch bandwidthMatch = LibSupport.findMatch(bandwidthMatcher, 0, bandwidthInput);
                    String bandwidth;
                    if (bandwidthMatch == null || (bandwidth = bandwidthMatch.groupValues().get(1)) == null) {
                        bandwidth = "";
                    }
                    // For example, the template "init-$RepresentationID$.mp4" with id "v1" becomes
                    // "init-v1.mp4" before resolveUrl joins it to the base.
                    String resolvedTemplate = TextOps.replaceText(TextOps.replaceText(template, "$RepresentationID$", representationId), "$Bandwidth$", bandwidth);
                    mediaUrls.add(resolveUrl(finalUrl, baseUrlOverride, resolvedTemplate));
                }
            }
            List resolvedResults = Collections.synchronizedList(new ArrayList());
            // Duplicate URLs are removed in first-seen order, so each URL gets one fetch thread.
            Iterable uniqueUrls = ListHelpers.toList(new LinkedHashSet(mediaUrls));
            ArrayList threads = new ArrayList(SizeHelpers.defaultSize(uniqueUrls));
            for (String mediaSegUrl : (Iterable<String>) uniqueUrls) {
                Thread thread = new Thread(new InitSegmentFetcher(this, mediaSegUrl, headers, resolvedResults));
                thread.start();
                threads.add(thread);
            }
            // Each join waits at most 12 seconds, so the total wait is bounded by 12 seconds times
            // the number of URLs, and unfinished threads are left running.
            for (Object thread : threads) {
                ((Thread) thread).join(12000L);
            }
            // Drops results with identical content
            HashSet seen = new HashSet();
            ArrayList filtered = new ArrayList();
            // A fetcher still running after its timeout may add meanwhile, so a copy is iterated.
            Iterator iterator = new ArrayList(resolvedResults).iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                byte[] bytes = (byte[]) item;
                // Byte arrays are compared by content through ByteArrayKeys, so two URLs returning
                // identical bytes give one result, in first-collected order.
                if (seen.add(ByteArrayKeys.toKey(bytes))) {
                    filtered.add(item);
                }
            }
            return filtered;
        } catch (Exception exception) {
            return EmptyItems.INSTANCE;
        }
    }

    /**
     * GETs a URL and follows redirects itself. It returns the final URL together with the full
     * response body.
     */
    public static HttpResponse fetchWithRedirects(String mediaUrl, Map headers) throws IOException {
        String finalUrl = mediaUrl;
        int redirectCount = 0;
        while (true) {
            HttpURLConnection connection = (HttpURLConnection) new URL(finalUrl).openConnection();
            connection.setRequestMethod("GET");
            // Automatic redirects are turned off so the loop can record the final URL and count
            // the hops.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
            try {
                int code = connection.getResponseCode();
                // A 3xx response without a Location header throws. Otherwise the loop retries with
                // the new address, and the finally block below still disconnects the old
                // connection before continuing.
                if (300 <= code && code < 400) {
                    String location = connection.getHeaderField("Location");
                    if (location == null) {
                        throw new IOException("redirect w/o location");
                    }
                    if (TextOps.startsWith(location, "http", false)) {
                        finalUrl = location;
                    } else {
                        finalUrl = new URL(new URL(finalUrl), location).toString();
                    }
                    // Five redirects are allowed; the sixth throws "too many redirects".
                    if (++redirectCount > 5) {
                        throw new IOException("too many redirects");
                    }
                    continue;
                }
                // For any other status the body is read; HttpURLConnection throws IOException here
                // for 4xx and 5xx codes.
                InputStream stream = connection.getInputStream();
                byte[] bytes;
                try {
                    // The buffer starts at 8192 bytes or at the stream's available count,
                    // whichever is larger, and grows as needed.
                    ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(8192, stream.available()));
                    byte[] buffer = new byte[8192];
                    for (int bytesRead = stream.read(buffer); bytesRead >= 0; bytesRead = stream.read(buffer)) {
                        output.write(buffer, 0, bytesRead);
                    }
                    bytes = output.toByteArray();
                } catch (Throwable error) {
                    LibSupport.closeFinally(stream, error);
                    throw error;
                }
                stream.close();
                return new HttpResponse(finalUrl, bytes);
            } finally {
                connection.disconnect();
            }
        }
    }
}
