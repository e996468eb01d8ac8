/*
 * Gathers many unrelated roles into one class: each constructor sets kind and fills the three
 * untyped slots dictionary, keyPair and algorithm with that role's objects. Every method casts
 * those slots to the types its own role expects, so calling a method on an instance built for
 * another role can throw ClassCastException or NullPointerException. Roles include an Android
 * Keystore RSA key wrapper, an HTTP client for a playlist, guide and movie API reached through
 * handleRequest, and secure-storage callbacks dispatched on kind in onSuccess and onError. Others
 * cover a RecyclerView child helper tracking hidden children, a retrying loader, DRM requests, an
 * event-channel handler, AES and HMAC key builders, and startup component initialization. The only
 * shared state is the two lazily built singletons and their lock.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanterix.R;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// One class serving many roles; "kind" selects the role an instance plays.
public class SecureStoragePlugin implements LoaderErrorThrower, BinaryMessageHandler, ResultCallback, DrmCallback, KeyCipher {
    /**
     * Built lazily by getInstance under lock; volatile so a thread that sees it non-null outside
     * the lock also sees a fully constructed object, as double-checked locking needs.
     */
    public static volatile SecureStoragePlugin instance;
    /**
     * Holds the kind 20 object that createDefault builds on its first call and returns on every
     * later call.
     */
    public static SecureStoragePlugin defaultInstance;
    /**
     * Monitor taken only for the second null check in getInstance.
     */
    public static final Object lock = new Object();
    /**
     * All three actions share the same long value, Long.MIN_VALUE + 1. LoadTask retries on type 0,
     * stops on type 2, and keeps the error as fatal on type 3.
     */
    public static final LoadErrorAction RETRY = new LoadErrorAction(0, VideoPlayer.TIME_UNSET, false);
    public static final LoadErrorAction DONT_RETRY = new LoadErrorAction(2, VideoPlayer.TIME_UNSET, false);
    public static final LoadErrorAction DONT_RETRY_FATAL = new LoadErrorAction(3, VideoPlayer.TIME_UNSET, false);
    /**
     * Role selector set by each constructor; onSuccess, onError and toString switch on it, while
     * the other methods assume their role from the slots they cast.
     */
    public int kind;
    /**
     * Untyped slot whose meaning depends on kind, for example the key alias for kind 29, the
     * initialized-component map for kind 1, the ChildHelperCallback for kind 12, or the
     * BufferedReader for kind 26.
     */
    public Object dictionary;
    /**
     * Second untyped slot; among others it holds the StorageOptions for kind 29, the hidden-view
     * list for kind 12, the buffered next line for kind 26, a stored fatal IOException for the
     * loader, and the optional ID for the key builders.
     */
    public Object keyPair;
    /**
     * Third untyped slot; among others the Context for kind 29, the HiddenBitSet for kind 12, the
     * running LoadTask for the loader, and the active-sink reference for kind 16.
     */
    public Object algorithm;

    /**
     * Kind 29 RSA key wrapper. The Context goes into algorithm and the options into keyPair before
     * getPluginKeyAlias runs, because that method reads both slots; the alias is then kept in
     * dictionary for wrapKey, unwrapKey, deleteKey and buildKeySpec. A usable entry needs both a
     * PrivateKey and a certificate, since wrapKey takes the public key from the certificate and
     * unwrapKey needs the private key.
     */
    public SecureStoragePlugin(Context context, StorageOptions options) throws IOException,
            InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        kind = 29;
        this.algorithm = context;
        this.keyPair = options;
        String alias = getPluginKeyAlias();
        dictionary = alias;
        // Loading with a null parameter opens the platform keystore; the entry below is read with
        // a null password.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey(alias, null);
        // A key of another type under this alias cannot serve unwrapKey, so that entry is deleted
        // first and a fresh RSA pair is generated under the same alias.
        if (key != null && !(key instanceof PrivateKey)) {
            Log.w("RSACipher18",
                    "Alias " + alias + " holds a " + key.getClass().getSimpleName()
                    + ", not a PrivateKey, replacing it with a fresh RSA key pair");
            keyStore.deleteEntry(alias);
            generateRsaKeyPair(context);
        } else {
            Certificate certificate = keyStore.getCertificate(alias);
            // A missing key or a missing certificate both lead to generation; a complete existing
            // pair is kept, so keys wrapped with it earlier can still be unwrapped.
            if (key == null || certificate == null) {
                generateRsaKeyPair(context);
            }
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the kind 1 instance exists, and
     * the inner check stops two racing threads from each building one.
     */
    public static SecureStoragePlugin getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SecureStoragePlugin(context);
                }
            }
        }
        return instance;
    }

    /**
     * Wires the kind 20 holder: an EngineLoader with a new FlutterJNI and a cached thread pool
     * goes in dictionary, a ComponentSlot in algorithm, and the same executor service in keyPair.
     * The loader starts with both initialization flags false. Once built, the stored object is
     * returned and no new pool is created.
     */
    public static SecureStoragePlugin createDefault() {
        if (defaultInstance == null) {
            ComponentSlot components = new ComponentSlot(19);
            CountingThreadFactory threadFactory = new CountingThreadFactory();
            threadFactory.threadCount = 0;
            ExecutorService executorService = Executors.newCachedThreadPool(threadFactory);
            FlutterJNI flutterJni = new FlutterJNI();
            EngineLoader loader = new EngineLoader();
            loader.initialized = false;
            loader.initializationStarted = false;
            loader.flutterJni = flutterJni;
            loader.executorService = executorService;
            SecureStoragePlugin injector = new SecureStoragePlugin(20);
            injector.dictionary = loader;
            injector.algorithm = components;
            injector.keyPair = executorService;
            defaultInstance = injector;
        }
        return defaultInstance;
    }

    // Bits of "defaults": 2 drops the body, 4 uses the given user agent, 8 blanks the given user agent.
    public static String fetchUrl(SecureStoragePlugin client, String path, JSONObject body, String userAgent,
            int defaults) throws IOException, RequestException {
        // Every Throwable, checked or not, leaves through sneakyThrow unchanged, so callers see
        // the original IOException, RequestException or runtime error rather than a wrapper.
        try {
            if ((defaults & 2) != 0) {
                body = null;
            }
            // Worked values: defaults 10 is 8|2, so the body is dropped and userAgent blanked, but
            // bit 4 is clear, so the fixed default agent is sent; defaults 6 is 4|2, dropping the
            // body and sending the caller's agent; defaults 4, used by postJson, keeps the body
            // and the caller's agent.
            boolean useDefaultAgent = (defaults & 4) == 0;
            if ((defaults & 8) != 0) {
                userAgent = "";
            }
            // A path that begins with a slash is appended to the fixed API base; any other value,
            // such as a playlist URL returned by the API, is used as a full URL.
            URL url = new URL(StringUtils.startsWith(path, "/", false) ? "https://iptv.example".concat(path) : path);
            // Only http and https URLs with no user-info part pass; anything else raises
            // RequestException before a connection is opened.
            if (!CommonUtils.setOf(new String[]{"http", "https"}).contains(url.getProtocol())
                    || url.getUserInfo() != null) {
                throw new RequestException("StreamHub returned an invalid URL.");
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // Timeouts depend on the path prefix: guide paths under /epg-api/ get 12 s to
                // connect and others 15 s; movie paths under /api/v1/vod get 25 s to read and
                // others 20 s. A full URL matches neither prefix, so it gets 15 s and 20 s.
                connection.setConnectTimeout(StringUtils.startsWith(path, "/epg-api/", false) ? 12000 : 15000);
                connection.setReadTimeout(StringUtils.startsWith(path, "/api/v1/vod", false) ? 25000 : 20000);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("User-Agent", useDefaultAgent ? "StreamHub-IPTV/1.0" : userAgent);
                // A non-null body makes the request a POST with a UTF-8 JSON body; without a body
                // the connection keeps its default GET.
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream outputStream = connection.getOutputStream();
                    try {
                        byte[] bytes = body.toString().getBytes(TextCharsets.UTF_8);
                        outputStream.write(bytes);
                    } catch (Throwable e) {
                        Base.closeFinally(outputStream, e);
                        throw e;
                    }
                    outputStream.close();
                }
                int responseCode = connection.getResponseCode();
                // Only 2xx codes count as success: 200 to 299 pass, while 199 or 300 and above
                // raise RequestException carrying the code. Redirects have already been followed
                // by the connection before this check.
                if (HttpURLConnection.HTTP_OK > responseCode || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    throw new RequestException("StreamHub request failed (HTTP " + responseCode + ").");
                }
                // The body is read as UTF-8 text through an 8192-character buffer; the reader is
                // closed on both the success and failure paths, as with the output stream.
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(inputStream, TextCharsets.UTF_8), 8192);
                String response;
                try {
                    response = Base.readText(reader);
                } catch (Throwable e) {
                    Base.closeFinally(reader, e);
                    throw e;
                }
                reader.close();
                return response;
            } finally {
                connection.disconnect();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Creates a StartupInitializer and its dependencies depth first. initializing holds the
     * classes on the current path, so meeting one again means a cycle: if A depends on B and B on
     * A, A enters the set, B is visited, B's dependency A is found in the set and
     * IllegalStateException is thrown, then wrapped in StartupException by each caller's catch.
     * Results are cached in the dictionary map, so a class is created at most once per instance.
     */
    public void initializeComponent(Class component, HashSet initializing) {
        HashMap initialized = (HashMap) this.dictionary;
        boolean traceEnabled;
        // From API 29 tracing is checked through TraceApi29; on older versions Trace.isTagEnabled
        // and TRACE_TAG_APP are looked up once by reflection and cached in CommonUtils, and any
        // reflection failure is logged and treated as tracing off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            traceEnabled = TraceApi29.isEnabled();
        } else {
            try {
                if (CommonUtils.isTagEnabledMethod == null) {
                    CommonUtils.traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                    CommonUtils.isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", long.class);
                }
                traceEnabled = (Boolean) CommonUtils.isTagEnabledMethod.invoke(null, CommonUtils.traceTagApp);
            } catch (Exception e) {
                CommonUtils.logTraceFailure("isTagEnabled", e);
                traceEnabled = false;
            }
        }
        try {
            if (traceEnabled) {
                // The section name goes through CommonUtils.truncateSectionName, since Trace
                // section names have a length limit.
                Trace.beginSection(CommonUtils.truncateSectionName(component.getSimpleName()));
            }
            if (initializing.contains(component)) {
                throw new IllegalStateException("Cannot initialize " + component.getName() + ". Cycle detected.");
            }
            if (!initialized.containsKey(component)) {
                // The class is marked in progress before its dependencies are visited and unmarked
                // only after create returns, which is what lets a cycle through it be detected.
                initializing.add(component);
                try {
                    StartupInitializer initializer =
                            (StartupInitializer) component.getDeclaredConstructor().newInstance();
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            if (!initialized.containsKey(dependency)) {
                                initializeComponent(dependency, initializing);
                            }
                        }
                    }
                    // create receives the application Context kept in keyPair; its result, of any
                    // type, is cached so later requests for the same class reuse it.
                    Object result = initializer.create((Context) this.keyPair);
                    initializing.remove(component);
                    initialized.put(component, result);
                } catch (Throwable e) {
                    throw new StartupException(e);
                }
            } else {
                initialized.get(component);
            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Runs one API call chosen by call.primary and returns its response text. The labeled block
     * gates every method on the apiUserAgent argument: a missing, blank or control-character agent
     * breaks out to the final "profile is not configured" RequestException before any network use.
     */
    public String handleRequest(ChannelCall call) throws IOException, GeneralSecurityException, JSONException,
            RequestException {
        String userAgent = (String) call.argument("apiUserAgent");
        if (userAgent == null) {
            userAgent = "";
        }
        profile: {
            if (!KotlinStrings.isBlank(userAgent)) {
                // Characters below space or equal to DEL reject the agent; for example "App/1.0"
                // passes, while an agent holding a tab (code 9) or a newline fails.
                for (int index = 0; index < userAgent.length(); index++) {
                    char c = userAgent.charAt(index);
                    if (c < ' ' || c == '\u007f') {
                        break profile;
                    }
                }
                String method = (String) call.primary;
                switch (method) {
                    // Normalizes channel IDs: trim each, drop empty ones, keep the first of each
                    // duplicate, then sort. Example: " b", "a", "", "b" becomes "b", "a", "", "b",
                    // then "b", "a", "b", then "b", "a", then "a", "b", sent as channels=a%2Cb.
                    // The same set in any order gives the same query.
                    case "epgGrid":
                        {
                            Iterable channelIds = (List) call.argument("channelIds");
                            // A missing channelIds argument becomes an empty list, which then
                            // fails the emptiness check below with RequestException.
                            if (channelIds == null) {
                                channelIds = EmptyItems.INSTANCE;
                            }
                            ArrayList trimmedIds = new ArrayList<>(SizeHelpers.defaultSize(channelIds));
                            for (String id : (Iterable<String>) channelIds) {
                                trimmedIds.add(KotlinStrings.trim(id).toString());
                            }
                            ArrayList nonEmptyIds = new ArrayList<>();
                            int size = trimmedIds.size();
                            int index = 0;
                            while (index < size) {
                                Object id = trimmedIds.get(index);
                                index++;
                                if (((String) id).length() > 0) {
                                    nonEmptyIds.add(id);
                                }
                            }
                            Collection distinctIds = ListHelpers.toList(new LinkedHashSet<>(nonEmptyIds));
                            List sortedIds;
                            // Zero or one ID skips sorting; more are sorted through a Comparable
                            // array in the strings' natural order.
                            if (distinctIds.size() <= 1) {
                                sortedIds = ListHelpers.toList(distinctIds);
                            } else {
                                Comparable[] sorted = (Comparable[]) distinctIds.toArray(new Comparable[0]);
                                if (sorted.length > 1) {
                                    Arrays.sort(sorted);
                                }
                                sortedIds = Arrays.asList(sorted);
                            }
                            String start = (String) call.argument("start");
                            if (start == null) {
                                start = "";
                            }
                            String end = (String) call.argument("end");
                            if (end == null) {
                                end = "";
                            }
                            // The guide needs at least one channel and non-blank start and end
                            // values; the dates are URL-encoded as given, with no date parsing
                            // here.
                            if (sortedIds.isEmpty() || KotlinStrings.isBlank(start) || KotlinStrings.isBlank(end)) {
                                throw new RequestException("StreamHub guide needs channels and a date range.");
                            }
                            // defaults 10 makes this a GET with the fixed default agent, so the
                            // caller's apiUserAgent is not sent here.
                            String response = fetchUrl(this,
                                    "/epg-api/grid?start_date=" + URLEncoder.encode(start, "UTF-8") + "&end_date="
                                    + URLEncoder.encode(end, "UTF-8") + "&channels="
                                    + URLEncoder.encode(ListHelpers.joinToString(sortedIds, ",", null, null, null, 62),
                                            "UTF-8"), null, null, 10);
                            JSONObject json = new JSONObject(response);
                            // A missing status counts as ok; any other status value raises
                            // RequestException. The response text is returned unchanged after the
                            // check.
                            if (!StringUtils.areEqual(json.optString("status", "ok"), "ok")) {
                                throw new RequestException("StreamHub could not load the time table.");
                            }
                            JSONObject channels = json.optJSONObject("channels");
                            Log.i("StreamHubClient", "Guide loaded; channels=" + (channels != null ? channels.length() : 0));
                            return response;
                        }
                    // Activates this device and downloads its playlist: the access code, device
                    // hash, device name and the public half of the configured RSA key pair are
                    // posted to the access-resolve endpoint, which answers with a playlist URL.
                    // That URL is fetched, decrypted when it arrives as a JSON envelope, and
                    // checked to be an M3U playlist before the text is returned.
                    case "loadPlaylist":
                        {
                            String rawCode = (String) call.argument("accessCode");
                            String accessCode;
                            if (rawCode != null) {
                                // The code is trimmed and upper-cased in the root locale, so "
                                // ab12 " is sent as "AB12".
                                accessCode = KotlinStrings.trim(rawCode).toString().toUpperCase(Locale.ROOT);
                            } else {
                                accessCode = null;
                            }
                            if (accessCode == null) {
                                accessCode = "";
                            }
                            String deviceHash = (String) call.argument("deviceHash");
                            if (deviceHash == null) {
                                deviceHash = "";
                            }
                            String deviceName = (String) call.argument("deviceName");
                            if (deviceName == null) {
                                deviceName = "";
                            }
                            if (!KotlinStrings.isBlank(accessCode)) {
                                // The device hash must be exactly 64 characters from 0-9 and a-f;
                                // upper-case hex fails the match and ends at the "not configured"
                                // error after this block.
                                Pattern pattern = Pattern.compile("[0-9a-f]{64}");
                                if (pattern.matcher(deviceHash).matches() && !KotlinStrings.isBlank(deviceName)) {
                                    String privateKeyValue = (String) call.argument("privateKeyPkcs8");
                                    if (privateKeyValue == null) {
                                        privateKeyValue = "";
                                    }
                                    String publicKeyValue = (String) call.argument("publicKeySpki");
                                    if (publicKeyValue == null) {
                                        publicKeyValue = "";
                                    }
                                    // Both halves of the client key pair arrive as Base64 call
                                    // arguments; a blank value stops the request before any
                                    // decoding.
                                    if (KotlinStrings.isBlank(privateKeyValue) || KotlinStrings.isBlank(publicKeyValue)) {
                                        throw new RequestException("StreamHub shared key is not configured in this build.");
                                    }
                                    byte[] privateKeyBytes;
                                    // Bad Base64 in either key is rethrown as
                                    // GeneralSecurityException with its own message.
                                    try {
                                        privateKeyBytes = Base64.decode(privateKeyValue, Base64.DEFAULT);
                                    } catch (IllegalArgumentException e) {
                                        throw new GeneralSecurityException("Invalid configured StreamHub key", e);
                                    }
                                    KeyPair clientKeyPair;
                                    try {
                                        byte[] publicKeyBytes;
                                        try {
                                            publicKeyBytes = Base64.decode(publicKeyValue, Base64.DEFAULT);
                                        } catch (IllegalArgumentException e) {
                                            throw new GeneralSecurityException(
                                                    "Invalid configured StreamHub public key", e);
                                        }
                                        clientKeyPair = RequestHelpers.decodeKeyPair(privateKeyBytes, publicKeyBytes);
                                    } finally {
                                        Arrays.fill(privateKeyBytes, 0, privateKeyBytes.length, (byte) 0);
                                    }
                                    // NO_WRAP gives one unbroken line. It is then cut into
                                    // 64-character lines between the PEM header and footer.
                                    String encodedPublicKey = Base64.encodeToString(
                                            clientKeyPair.getPublic().getEncoded(), Base64.NO_WRAP);
                                    // As a worked size, a 2048-bit RSA public key in SPKI form is
                                    // 294 bytes, 392 Base64 characters, so the PEM body has six
                                    // full 64-character lines and one line of 8.
                                    String publicKeyPem = "-----BEGIN PUBLIC KEY-----\n"
                                            + ListHelpers.joinToString(KotlinStrings.chunked(encodedPublicKey, 64), "\n",
                                                    null, null, null, 62)
                                            + "\n-----END PUBLIC KEY-----";
                                    JSONObject request = new JSONObject().put("access_code", accessCode)
                                            .put("device_hash", deviceHash);
                                    // device_code is the first 8 hash characters upper-cased and
                                    // split into groups of 4, so a hash starting "3fa9c01e" gives
                                    // "3FA9-C01E"; device_name is cut to at most 120 characters.
                                    String deviceCode = KotlinStrings.take(deviceHash, 8).toUpperCase(Locale.US);
                                    JSONObject body = request.put("device_code",
                                            ListHelpers.joinToString(KotlinStrings.chunked(deviceCode, 4), "-", null,
                                                    null, null, 62))
                                            .put("device_name", KotlinStrings.take(deviceName, 120))
                                            .put("device_public_key", publicKeyPem);
                                    // postJson sends the body with the caller's agent and rejects
                                    // a reply without ok true; only the device counts are logged,
                                    // shown as -1 when absent.
                                    JSONObject access = postJson("/api/v1/access/resolve", body, userAgent);
                                    Log.i("StreamHubClient",
                                            "Access accepted; devices=" + access.optInt("devices_used", -1) + "/"
                                            + access.optInt("max_devices", -1));
                                    String playlistUrl = KotlinStrings.trim(access.getString("playlist_url")).toString();
                                    if (!StringUtils.startsWith(playlistUrl, "https://", true)
                                            && !StringUtils.startsWith(playlistUrl, "http://", true)) {
                                        throw new RequestException("StreamHub returned an invalid playlist URL.");
                                    }
                                    // Fetched with defaults 10: a GET with the fixed default
                                    // agent, like the guide request.
                                    String playlist = fetchUrl(this, playlistUrl, null, null, 10);
                                    int length = playlist.length();
                                    CharSequence leading = "";
                                    // Takes the text from its first non-whitespace character so a
                                    // body padded with leading spaces or newlines is still
                                    // recognized as JSON below; an all-whitespace body leaves
                                    // leading empty.
                                    for (int index = 0; index < length; index++) {
                                        if (!Radix.isWhitespace(playlist.charAt(index))) {
                                            leading = playlist.subSequence(index, playlist.length());
                                            break;
                                        }
                                    }
                                    // A JSON body carries the playlist encrypted for this device.
                                    if (StringUtils.startsWith(leading.toString(), "{", false)) {
                                        // Envelope path: the body needs ok true and Base64 fields
                                        // wrapped_key, nonce and ciphertext. The device's RSA
                                        // private key unwraps an AES key, which decrypts the
                                        // playlist with AES-GCM; the plaintext then replaces
                                        // playlist for the checks below.
                                        JSONObject envelope = new JSONObject(playlist);
                                        if (!envelope.optBoolean("ok", false)) {
                                            throw new RequestException("StreamHub rejected the playlist.");
                                        }
                                        PrivateKey clientPrivateKey = clientKeyPair.getPrivate();
                                        byte[] wrappedKey =
                                                Base64.decode(envelope.getString("wrapped_key"), Base64.DEFAULT);
                                        byte[] nonce = Base64.decode(envelope.getString("nonce"), Base64.DEFAULT);
                                        byte[] ciphertext =
                                                Base64.decode(envelope.getString("ciphertext"), Base64.DEFAULT);
                                        // OAEP parameters are given explicitly, so the digest and
                                        // MGF1 settings must match the sender's exactly or doFinal
                                        // throws.
                                        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                                        rsa.init(Cipher.DECRYPT_MODE, clientPrivateKey,
                                                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1,
                                                PSource.PSpecified.DEFAULT));
                                        // The unwrapped key must be exactly 32 bytes, an AES-256
                                        // key; a 16-byte key is refused. It is zeroed in finally
                                        // after use or failure.
                                        byte[] aesKey = rsa.doFinal(wrappedKey);
                                        try {
                                            if (aesKey.length != 32) {
                                                throw new GeneralSecurityException("Invalid AES-256 playlist key");
                                            }
                                            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
                                            // A 128-bit tag means the last 16 bytes of ciphertext
                                            // carry the tag; a changed ciphertext or a wrong nonce
                                            // makes doFinal throw AEADBadTagException instead of
                                            // returning text.
                                            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                                                    new GCMParameterSpec(128, nonce));
                                            playlist = new String(aes.doFinal(ciphertext), StandardCharsets.UTF_8);
                                        } finally {
                                            Arrays.fill(aesKey, (byte) 0);
                                        }
                                    }
                                    // Skips a leading byte-order mark and the listed whitespace
                                    // before testing the header, so a body starting with a BOM and
                                    // a newline before #EXTM3U still passes.
                                    char[] skipped = {'\ufeff', ' ', '\r', '\n', '\t'};
                                    CharSequence playlistStart = "";
                                    int playlistLength = playlist.length();
                                    for (int index = 0; index < playlistLength; index++) {
                                        char c = playlist.charAt(index);
                                        boolean isSkipped = false;
                                        for (int skip = 0; skip < 5; skip++) {
                                            if (c == skipped[skip]) {
                                                isSkipped = true;
                                                break;
                                            }
                                        }
                                        if (!isSkipped) {
                                            playlistStart = playlist.subSequence(index, playlist.length());
                                            break;
                                        }
                                    }
                                    // Text that does not start with #EXTM3U after that skipping,
                                    // including an empty body, raises RequestException.
                                    if (!StringUtils.startsWith(playlistStart.toString(), "#EXTM3U", false)) {
                                        throw new RequestException("StreamHub returned an invalid playlist.");
                                    }
                                    // Counts #EXTINF: lines for the log only; an increment past
                                    // Integer.MAX_VALUE wraps negative and throws
                                    // ArithmeticException. The returned text is the whole
                                    // playlist, including any leading BOM or whitespace.
                                    LineIterator lines = new LineIterator(playlist);
                                    int channelCount = 0;
                                    while (lines.hasNext()) {
                                        if (StringUtils.startsWith(lines.next(), "#EXTINF:", false)
                                                && ++channelCount < 0) {
                                            throw new ArithmeticException("Count overflow has happened.");
                                        }
                                    }
                                    Log.i("StreamHubClient", "Playlist loaded; channels=" + channelCount);
                                    return playlist;
                                }
                            }
                            // Reached when the access code is blank, the device hash is not 64
                            // lowercase hex characters, or the device name is blank.
                            throw new RequestException(
                                    "StreamHub activation and device profile are not configured in this build.");
                        }
                    case "vodCatalog":
                        {
                            // defaults 6 sends a GET with the caller's agent; the movies array is
                            // only counted for the log and the raw text is returned.
                            String response = fetchUrl(this, "/api/v1/vod/catalog", null, userAgent, 6);
                            JSONArray movies = new JSONObject(response).optJSONArray("movies");
                            Log.i("StreamHubClient",
                                    "Movie catalogue loaded; titles=" + (movies != null ? movies.length() : 0));
                            return response;
                        }
                    case "vodPlay":
                        {
                            // The uid is trimmed, so a missing value and one of only spaces are
                            // both rejected.
                            String rawUid = (String) call.argument("uid");
                            String trimmedUid = null;
                            if (rawUid != null) {
                                trimmedUid = KotlinStrings.trim(rawUid).toString();
                            }
                            String uid = trimmedUid != null ? trimmedUid : "";
                            if (uid.length() == 0) {
                                throw new RequestException("A movie UID is required.");
                            }
                            JSONObject body = new JSONObject().put("uid", uid);
                            // The reply that postJson parsed is re-serialized with
                            // JSONObject.toString rather than returned as received.
                            String response = postJson("/api/v1/vod/play", body, userAgent).toString();
                            Log.i("StreamHubClient", "Movie stream resolved");
                            return response;
                        }
                    case "vodDetails":
                        {
                            JSONObject request = new JSONObject();
                            // movieId may arrive as any Number and is narrowed with intValue, so a
                            // long outside int range would wrap.
                            Number movieId = (Number) call.argument("movieId");
                            if (movieId == null) {
                                throw new RequestException("A movie ID is required.");
                            }
                            JSONObject body = request.put("movie_id", movieId.intValue());
                            return postJson("/api/v1/vod/details", body, userAgent).toString();
                        }
                    default:
                        break;
                }
                // Any method name not handled above falls out of the switch to this error.
                throw new RequestException("Unknown StreamHub request.");
            }
        }
        throw new RequestException("StreamHub request profile is not configured in this build.");
    }

    /**
     * Returning null lets wrapKey and unwrapKey init their cipher with no explicit parameter spec.
     */
    public AlgorithmParameterSpec getSpec() {
        return null;
    }

    /**
     * Converts a visible-child index to a raw offset before reading the child; a -1 from
     * getChildIndex is passed on, and ViewGroup.getChildAt answers an out-of-range index with
     * null.
     */
    public View getChildViewAt(int index) {
        int offset = getChildIndex(index);
        return ((ChildHelperCallback) dictionary).recyclerView.getChildAt(offset);
    }

    /**
     * Raw child count minus the hidden list size: with 5 children of which 2 are hidden, callers
     * see 3.
     */
    public int getVisibleChildCount() {
        return ((ChildHelperCallback) dictionary).recyclerView.getChildCount() - ((ArrayList) keyPair).size();
    }

    /**
     * Reports the read position of the input made by the latest loadExtractor call, or -1 before
     * any has been made.
     */
    public long getCurrentInputPosition() {
        StreamInput input = (StreamInput) this.keyPair;
        if (input != null) {
            return input.position;
        }
        return -1L;
    }

    /**
     * Maps an index among non-hidden children to a raw offset. Each step sets remaining = index -
     * (position - hiddenBefore), where hiddenBefore is what countOnesBefore gives for position,
     * and advances by that much; at zero, hidden offsets at position are stepped over. With 4
     * children and only offset 1 hidden, if countOnesBefore(1) is 0, index 1 gives remaining 0 at
     * position 1, offset 1 is hidden, so 2 is returned. A negative index or one past the visible
     * children yields -1.
     */
    public int getChildIndex(int index) {
        HiddenBitSet hidden = (HiddenBitSet) this.algorithm;
        if (index >= 0) {
            int childCount = ((ChildHelperCallback) dictionary).recyclerView.getChildCount();
            int remaining;
            for (int position = index; position < childCount; position += remaining) {
                remaining = index - (position - hidden.countOnesBefore(position));
                if (remaining == 0) {
                    for (; hidden.get(position); position++) {}
                    return position;
                }
            }
        }
        return -1;
    }

    /**
     * RSA with PKCS#1 v1.5 padding from the AndroidKeyStoreBCWorkaround provider; buildKeySpec
     * limits the generated key to this ECB and PKCS1Padding pair.
     */
    public Cipher getRsaCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
    }

    /**
     * Raw child access that counts hidden children, unlike getChildViewAt.
     */
    public View getChildAt(int index) {
        return ((ChildHelperCallback) dictionary).recyclerView.getChildAt(index);
    }

    /**
     * Raw child count including hidden children, unlike getVisibleChildCount.
     */
    public int getChildCount() {
        return ((ChildHelperCallback) dictionary).recyclerView.getChildCount();
    }

    /**
     * True once a fatal IOException is stored in keyPair; startLoading clears it.
     */
    public boolean hasFatalError() {
        return (IOException) keyPair != null;
    }

    /**
     * Buffers one line ahead in keyPair. Lines queued in algorithm are served first and unchanged;
     * lines from the reader are trimmed and blank ones skipped. Calling it again before nextLine
     * keeps the same buffered line. Example: reader lines "  a ", "", "b" yield "a", then "b",
     * then false at end of input.
     */
    public boolean hasNextLine() throws IOException {
        ArrayDeque lines = (ArrayDeque) this.algorithm;
        if ((String) keyPair == null) {
            if (!lines.isEmpty()) {
                keyPair = (String) lines.poll();
                return true;
            }
            String line;
            do {
                String read = ((BufferedReader) dictionary).readLine();
                keyPair = read;
                if (read == null) {
                    return false;
                }
                line = read.trim();
                keyPair = line;
            } while (line.isEmpty());
        }
        return true;
    }

    /**
     * The view's accessibility importance is saved and replaced by
     * IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, so hidden children are skipped by
     * accessibility.
     */
    public void hideView(View view) {
        ((ArrayList) keyPair).add(view);
        // The view joins the hidden list before the holder lookup, so getVisibleChildCount
        // excludes it even when the view has no ViewHolder.
        ChildHelperCallback callback = (ChildHelperCallback) this.dictionary;
        ChildViewHolder holder = RecyclerView.getChildViewHolderInt(view);
        if (holder != null) {
            View itemView = holder.itemView;
            RecyclerView recyclerView = callback.recyclerView;
            // A pending state queued during an earlier layout pass, and not yet applied, is what
            // unhideView must restore, so it is saved in place of the view's current value; -1
            // means nothing is pending.
            int pendingState = holder.pendingAccessibilityState;
            if (pendingState != -1) {
                holder.savedImportantForAccessibility = pendingState;
            } else {
                holder.savedImportantForAccessibility = itemView.getImportantForAccessibility();
            }
            // When recyclerView.isComputingLayout() is true, the change is queued on
            // pendingAccessibilityImportanceChange instead of being applied now.
            if (recyclerView.isComputingLayout()) {
                holder.pendingAccessibilityState = View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS;
                recyclerView.pendingAccessibilityImportanceChange.add(holder);
                return;
            }
            itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * A new StreamInput at position is made on each call, even when an extractor is already
     * chosen, so getCurrentInputPosition follows the latest input. The extractor is picked only on
     * the first call and kept in algorithm; later calls return before init, so init(output) runs
     * once per chosen extractor.
     */
    public void loadExtractor(DataReader reader, Uri uri, Map headers, long position, long length,
            ExtractorOutput output) throws IOException {
        StreamInput input = new StreamInput(reader, position, length);
        keyPair = input;
        if ((Extractor) algorithm != null) {
            return;
        }
        Extractor[] extractors = ((ExtractorFactory) this.dictionary).createExtractors(uri, headers);
        int count = extractors.length;
        CommonUtils.checkNonnegative("expectedSize", count);
        SeqBuilder failureDetails = new SeqBuilder(count);
        // With exactly one extractor it is used without sniffing. With zero or several, each is
        // sniffed in order and the first to accept wins; reaching end of input while sniffing
        // counts as no match. After each try the peek position is reset, and the state check
        // requires a rejected sniff to leave the read position at position. With zero extractors
        // the loop does nothing and the error lists none.
        if (extractors.length != 1) {
            for (int index = 0; index < extractors.length; index++) {
                Extractor extractor = extractors[index];
                try {
                    if (extractor.sniff(input)) {
                        algorithm = extractor;
                        break;
                    }
                    failureDetails.addAll(extractor.getSniffFailureDetails());
                } catch (EOFException e) {
                    // The stream ended while sniffing; try the next extractor.
                } finally {
                    CommonUtils.checkState((Extractor) algorithm != null || input.position == position);
                    input.peekPosition = 0;
                }
            }
            if ((Extractor) algorithm == null) {
                // The message names every extractor tried, joined with a comma and space, and the
                // exception carries the collected sniff failure details.
                String message = "None of the available extractors ("
                        + new Token(", ").join(Radix.transform(ImmutableSeq.copyOf(extractors),
                                new ExtractorNameFunction(16)))
                        + ") could read the stream.";
                Objects.requireNonNull(uri);
                ImmutableSeq details = failureDetails.build();
                throw new UnrecognizedFormatException(message, details);
            }
        } else {
            algorithm = extractors[0];
        }
        ((Extractor) algorithm).init(output);
    }

    /**
     * Loading means a LoadTask is held in algorithm, as set by startLoading.
     */
    public boolean isLoading() {
        return (LoadTask) algorithm != null;
    }

    /**
     * The self-signed certificate has subject CN= plus the alias, serial number 1, and validity
     * from the first calendar to the second; SHA-256 is the only digest allowed.
     */
    public KeyGenParameterSpec buildKeySpec(Calendar from, Calendar to) {
        String alias = (String) this.dictionary;
        // ECB with PKCS1 padding matches the transformation in getRsaCipher; a key generated
        // without them cannot be used by that cipher.
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setCertificateSubject(new X500Principal(TextConcat.withText("CN=", alias))).setDigests("SHA-256")
                .setBlockModes("ECB").setEncryptionPaddings("PKCS1Padding")
                .setCertificateSerialNumber(BigInteger.ONE).setCertificateNotBefore(from.getTime())
                .setCertificateNotAfter(to.getTime()).build();
    }

    /**
     * Consumes the buffered line so the next hasNextLine reads a new one; at end of input
     * NoSuchElementException is thrown.
     */
    public String nextLine() throws IOException {
        if (!hasNextLine()) {
            throw new NoSuchElementException();
        }
        String line = (String) this.keyPair;
        this.keyPair = null;
        return line;
    }

    /**
     * The error is not inspected: any failure sets the view in dictionary to GONE, which also
     * removes it from layout.
     */
    public void hideOnError(Throwable error) {
        ((View) dictionary).setVisibility(View.GONE);
    }

    /**
     * Posts with defaults 4, keeping the body and the caller's agent, and parses the reply; a
     * missing or false ok raises RequestException, and a non-JSON reply raises JSONException.
     */
    public JSONObject postJson(String path, JSONObject body, String userAgent) throws IOException, JSONException,
            RequestException {
        JSONObject json = new JSONObject(fetchUrl(this, path, body, userAgent, 4));
        if (!json.optBoolean("ok", false)) {
            throw new RequestException("StreamHub did not accept the request.");
        }
        return json;
    }

    /**
     * Cancels a running task first, then submits the release callback to the executor, and only
     * then hands the wrapped executor to releaser, so the callback is already queued at that
     * point.
     */
    public void release(ReleaseCallback releaseCallback) {
        ReleasableExecutor executor = (ReleasableExecutor) this.dictionary;
        LoadTask task = (LoadTask) this.algorithm;
        if (task != null) {
            task.cancel(true);
        }
        if (releaseCallback != null) {
            executor.execute(new ReleaseTask(1, releaseCallback));
        }
        executor.releaser.accept(executor.executor);
    }

    /**
     * Removes the mapping for key and drops one reference from the pooled entry under that entry's
     * lock. An unknown key makes requireNonNull throw NullPointerException; a session that is no
     * longer in the pool is skipped.
     */
    public void releaseSession(PeriodKey key) {
        SessionRef session = (SessionRef) ((HashMap) dictionary).remove(key);
        Objects.requireNonNull(session);
        SessionEntry entry = (SessionEntry) ((SessionPool) keyPair).sessions.get(session);
        if (entry != null) {
            synchronized (entry) {
                entry.refCount--;
            }
        }
    }

    /**
     * Accepts 16 or 32 bytes, that is AES-128 or AES-256; the message reports bits, so 24 gives
     * "Invalid key size 192".
     */
    public void setKeySize(int size) throws InvalidAlgorithmParameterException {
        if (size != 16 && size != 32) {
            throw new InvalidAlgorithmParameterException(String.format(
                    "Invalid key size %d; only 128-bit and 256-bit AES keys are supported", size * 8));
        }
        dictionary = size;
    }

    /**
     * Changes both the process-wide default locale and the locale in the resource configuration of
     * the Context held in algorithm.
     */
    public void setAppLocale(Locale locale) {
        Locale.setDefault(locale);
        Context context = (Context) this.algorithm;
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.createConfigurationContext(configuration);
    }

    /**
     * A stored fatal error is checked first. Otherwise the task's current error is thrown only
     * after more failures than its minimum retry count: with defaultMinRetryCount 3, errorCount 3
     * returns quietly and 4 throws. Either error leaves unchanged through sneakyThrow.
     */
    @Override
    public void throwIfFailed() {
        try {
            IOException fatalError = (IOException) this.keyPair;
            if (fatalError != null) {
                throw fatalError;
            }
            LoadTask task = (LoadTask) this.algorithm;
            if (task != null) {
                int minRetryCount = task.defaultMinRetryCount;
                IOException currentError = task.currentError;
                if (currentError != null && task.errorCount > minRetryCount) {
                    throw currentError;
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Tag sizes from 10 to 16 bytes inclusive are accepted; 9 or 17 fail with the size in the
     * message.
     */
    public void setTagSize(int size) throws GeneralSecurityException {
        if (size < 10 || 16 < size) {
            throw new GeneralSecurityException(TextConcat.withInt("Invalid tag size for AesCmacParameters: ", size));
        }
        algorithm = size;
    }

    /**
     * Builds the body {"signedRequest":"<data>"} by joining three byte arrays: an 18-byte prefix,
     * request.data copied unchanged and unescaped, and a 2-byte suffix. For 100 bytes of data the
     * body is 120 bytes and Content-Length is "120". The sum is kept in a long and checked to fit
     * an int before allocation; the POST goes to request.defaultUrl through a new data source.
     */
    @Override
    public DrmResponse executeProvisionRequest(ProvisionRequest request) throws DrmRequestException {
        byte[][] parts = new byte[3][];
        parts[0] = "{\"signedRequest\":\"".getBytes(StandardCharsets.UTF_8);
        parts[1] = request.data;
        parts[2] = "\"}".getBytes(StandardCharsets.UTF_8);
        long total = 0L;
        for (int index = 0; index < 3; index++) {
            total += parts[index].length;
        }
        int size = (int) total;
        CommonUtils.checkArgument(total == size, "the total number of elements (%s) in the arrays must fit in an int",
                total);
        byte[] body = new byte[size];
        int offset = 0;
        for (int index = 0; index < 3; index++) {
            byte[] part = parts[index];
            System.arraycopy(part, 0, body, offset, part.length);
            offset += part.length;
        }
        DataReader dataSource = ((DataSourceFactory) dictionary).createDataSource();
        String url = request.defaultUrl;
        // Headers are passed as alternating name and value entries, giving 2 pairs.
        Object[] headers = new Object[4];
        headers[0] = "Content-Type";
        headers[1] = MediaTypes.JSON.toString();
        headers[2] = "Content-Length";
        headers[3] = String.valueOf(size);
        CommonUtils.checkEntryNotNull("Content-Length", headers[3]);
        return RequestHelpers.executePost(dataSource, url, body, DrmHeaders.fromEntries(2, headers, null));
    }

    /**
     * Must run on a thread that has a Looper, which is handed to the task, and only while no task
     * is held, or the state check fails. A previous fatal error is cleared, and the start time
     * comes from elapsedRealtime, which wall-clock changes do not affect.
     */
    public void startLoading(Loadable loadable, LoadCallback callback, int minRetryCount) {
        Looper looper = Looper.myLooper();
        Objects.requireNonNull(looper);
        keyPair = null;
        long startTime = SystemClock.elapsedRealtime();
        LoadTask task = new LoadTask(this, looper, loadable, callback, minRetryCount, startTime);
        CommonUtils.checkState((LoadTask) algorithm == null);
        algorithm = task;
        task.start();
    }

    /**
     * Wraps an AES key with the RSA public key from the alias's certificate, so wrapping does not
     * need the private key; unwrapKey reverses it. A missing certificate or public key throws a
     * plain Exception naming the alias.
     */
    @Override
    public byte[] wrapKey(Key key) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String alias = (String) this.dictionary;
        Certificate certificate = keyStore.getCertificate(alias);
        if (certificate == null) {
            throw new Exception(TextConcat.withText("No certificate found under alias: ", alias));
        }
        PublicKey publicKey = certificate.getPublicKey();
        if (publicKey == null) {
            throw new Exception(TextConcat.withText("No key found under alias: ", alias));
        }
        Cipher cipher = getRsaCipher();
        // A null spec leaves the padding parameters to the provider.
        cipher.init(Cipher.WRAP_MODE, publicKey, getSpec());
        return cipher.wrap(key);
    }

    public void unhideView(View view) {
        // Only views that are in the hidden list are restored. The saved value is then reset to
        // IMPORTANT_FOR_ACCESSIBILITY_AUTO.
        if (((ArrayList) this.keyPair).remove(view)) {
            ChildHelperCallback callback = (ChildHelperCallback) this.dictionary;
            ChildViewHolder holder = RecyclerView.getChildViewHolderInt(view);
            if (holder != null) {
                RecyclerView recyclerView = callback.recyclerView;
                int savedState = holder.savedImportantForAccessibility;
                if (recyclerView.isComputingLayout()) {
                    holder.pendingAccessibilityState = savedState;
                    recyclerView.pendingAccessibilityImportanceChange.add(holder);
                } else {
                    View itemView = holder.itemView;
                    itemView.setImportantForAccessibility(savedState);
                }
                holder.savedImportantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO;
            }
        }
    }

    @Override
    public Cipher createCipher(Context context) {
        return null;
    }

    /**
     * Chooses the license URL: the request's own, else the default in algorithm. Content-Type is
     * text/xml for PLAYREADY, application/json for CLEARKEY and application/octet-stream
     * otherwise, and PLAYREADY also gets a SOAPAction header. The stored properties in keyPair are
     * copied under that map's lock and, being added last, replace these defaults on equal names.
     * With no URL, DrmRequestException wrapping "No license URL" is thrown with an empty data
     * spec.
     */
    @Override
    public DrmResponse executeKeyRequest(UUID uuid, KeyRequest request) throws DrmRequestException {
        String url = request.licenseServerUrl;
        if (TextUtils.isEmpty(url)) {
            url = (String) algorithm;
        }
        if (!TextUtils.isEmpty(url)) {
            HashMap headers = new HashMap<>();
            UUID playReady = DrmUuids.PLAYREADY;
            headers.put("Content-Type", playReady.equals(uuid) ? "text/xml"
                    : DrmUuids.CLEARKEY.equals(uuid) ? "application/json" : "application/octet-stream");
            if (playReady.equals(uuid)) {
                headers.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
            }
            synchronized ((HashMap) this.keyPair) {
                headers.putAll((HashMap) this.keyPair);
            }
            return RequestHelpers.executePost(((DataSourceFactory) dictionary).createDataSource(), url, request.data,
                    headers);
        }
        Map emptyHeaders = Collections.EMPTY_MAP;
        Uri uri = Uri.EMPTY;
        CommonUtils.checkNotNull(uri, "The uri must be set.");
        DataSpec dataSpec = new DataSpec(uri, 1, null, emptyHeaders, 0L, -1L, null, 0);
        IllegalStateException cause = new IllegalStateException("No license URL");
        throw new DrmRequestException(dataSpec, uri, DrmHeaders.EMPTY, 0L, cause);
    }

    /**
     * Continuation chosen by kind: 21 picks the preferences backend and runs any migration, 22
     * installs the plain preferences, 23 stores a relocated biometric app key, 24 finishes a
     * biometric-to-biometric migration, and any other kind executes a pending method call. Each
     * branch passes success or failure on to a callback it holds.
     */
    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 21:
                {
                    // For kind 21, keyPair is the SecureStorage, dictionary its StorageOptions,
                    // and algorithm the callback resumed once storage is ready.
                    SecureStorage storage = (SecureStorage) this.keyPair;
                    StorageOptions options = (StorageOptions) this.dictionary;
                    HashMap values = options.values;
                    SecureStoragePlugin next = (SecureStoragePlugin) this.algorithm;
                    Context context = storage.context;
                    String preferencesName = options.getSharedPreferencesName();
                    boolean migrateOnAlgorithmChange = options.migrateOnAlgorithmChange;
                    boolean encryptedSharedPreferences = options.encryptedSharedPreferences;
                    SharedPreferences sharedPreferences =
                            context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                    ChannelCall migrationState = new ChannelCall(context, options.getSharedPreferencesName());
                    // Two candidates cover the two legacy RSA algorithms in
                    // LegacyKeyRecovery.ALGORITHMS and are tried in turn for each wrapped key.
                    CipherCandidate[] candidates = new CipherCandidate[2];
                    for (int index = 0; index < 2; index++) {
                        candidates[index] = new CipherCandidate(2, LegacyKeyRecovery.ALGORITHMS[index], context);
                    }
                    String[] keyNames = LegacyKeyRecovery.KEY_PREFERENCE_NAMES;
                    String namespace = options.getSharedPreferencesName();
                    String cipherAlgorithm = options.cipherAlgorithm;
                    SharedPreferences targetKeys =
                            context.getSharedPreferences("FlutterSecureKeyStorage", Context.MODE_PRIVATE);
                    SharedPreferences namespacedKeys =
                            context.getSharedPreferences("FlutterSecureKeyStorage:" + namespace, Context.MODE_PRIVATE);
                    SharedPreferences sourceKeys;
                    StorageOptions legacyOptions;
                    // With a namespace set, keys move from the shared FlutterSecureKeyStorage file
                    // into the namespaced one, and the legacy options drop the namespace so the
                    // old wrapping key is found; without one the direction is reversed and the
                    // legacy options add the namespace.
                    if (options.hasStorageNamespace()) {
                        HashMap legacyValues = new HashMap<>(values);
                        legacyValues.remove("storageNamespace");
                        legacyOptions = new StorageOptions(legacyValues);
                        sourceKeys = targetKeys;
                        targetKeys = namespacedKeys;
                    } else {
                        HashMap legacyValues = new HashMap<>(values);
                        legacyValues.put("storageNamespace", namespace);
                        legacyOptions = new StorageOptions(legacyValues);
                        sourceKeys = namespacedKeys;
                    }
                    // Move a wrapped key left under the other namespace, unless this namespace already has one.
                    int checked = 0;
                    // The loop checks the target for each of the first three key names and stops
                    // at the first present one, leaving keys as they are. Only when none is
                    // present and findLegacyData reports data does the move run: unwrap with the
                    // legacy options, accept only a 16-byte key that decrypts this instance's
                    // data, rewrap with the current options, store it in the target, and stop
                    // after the first key moved.
                    while (true) {
                        if (checked >= 3) {
                            if (LegacyKeyRecovery.findLegacyData(context, namespace, cipherAlgorithm) != null) {
                                moveKeys: for (int nameIndex = 0; nameIndex < 3; nameIndex++) {
                                    String keyName = keyNames[nameIndex];
                                    if (sourceKeys.contains(keyName)) {
                                        int candidateIndex = 0;
                                        while (candidateIndex < 2) {
                                            CipherCandidate candidate = candidates[candidateIndex];
                                            try {
                                                byte[] wrapped = Base64.decode(sourceKeys.getString(keyName, null),
                                                        Base64.DEFAULT);
                                                KeyCipherAlgorithm legacyAlgorithm = candidate.algorithm;
                                                Context legacyContext = candidate.context;
                                                Key key = legacyAlgorithm.keyCipherFactory
                                                        .createKeyCipher(legacyContext, legacyOptions)
                                                        .unwrapKey(wrapped);
                                                byte[] encoded = key.getEncoded();
                                                if (encoded != null && encoded.length == 16) {
                                                    if (!LegacyKeyRecovery.decryptsOwnData(context, namespace,
                                                            cipherAlgorithm, encoded)) {
                                                        throw new Exception("Unwrapped key does not decrypt this instance's own data; likely a different instance's key under the same preference name");
                                                    }
                                                    KeyCipherAlgorithm currentAlgorithm = candidate.algorithm;
                                                    Context currentContext = candidate.context;
                                                    byte[] rewrapped = currentAlgorithm.keyCipherFactory
                                                            .createKeyCipher(currentContext, options).wrapKey(key);
                                                    targetKeys.edit()
                                                            .putString(keyName,
                                                                    Base64.encodeToString(rewrapped, Base64.DEFAULT))
                                                            .apply();
                                                    Log.i("LegacyNamespaceKeyRecovery",
                                                            "Moved wrapped key for namespace '" + namespace + "'");
                                                    break moveKeys;
                                                }
                                                StringBuilder builder =
                                                        new StringBuilder("Unwrapped key is not AES-key-shaped (");
                                                String description;
                                                if (encoded == null) {
                                                    description = "null";
                                                } else {
                                                    description = encoded.length + " bytes";
                                                }
                                                String message = builder.append(description)
                                                        .append("); likely the wrong RSA algorithm").toString();
                                                throw new Exception(message);
                                            } catch (Throwable e) {
                                                if (e instanceof VirtualMachineError) {
                                                    throw (VirtualMachineError) e;
                                                }
                                                Log.w("LegacyNamespaceKeyRecovery",
                                                        "Could not move wrapped key for namespace '" + namespace + "'",
                                                        e);
                                                candidateIndex++;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        if (targetKeys.contains(keyNames[checked])) {
                            break;
                        }
                        checked++;
                    }
                    // The migrated flag comes from the first store in migrationState when it has
                    // the entry, otherwise from the second store, defaulting to false.
                    SharedPreferences stateStore = (SharedPreferences) migrationState.primary;
                    boolean migrated = stateStore.contains("ENCRYPTED_PREFERENCES_MIGRATED")
                            ? stateStore.getBoolean("ENCRYPTED_PREFERENCES_MIGRATED", false)
                            : ((SharedPreferences) migrationState.secondary)
                                    .getBoolean("ENCRYPTED_PREFERENCES_MIGRATED", false);
                    // Unless migration is recorded or the check is skipped, the choice depends on
                    // EncryptedSharedPreferences content. With no data there, it is used only when
                    // encryptedSharedPreferences is true and migrateOnAlgorithmChange false;
                    // otherwise the custom cipher path runs. With data: migration off and
                    // encryptedSharedPreferences on keeps it, both off reports an error, and
                    // migration on starts initCipher with a MigrationCallback and returns. Any
                    // exception while opening or checking it is logged and the custom cipher path
                    // is taken.
                    fallback: {
                        if (!migrated && !options.skipEncryptedPreferencesCheck) {
                            Exception failure;
                            try {
                                EncryptedPreferences encrypted = storage.createEncryptedPreferences(context);
                                if (!storage.hasData(encrypted)) {
                                    Log.d("FlutterSecureStorage", "No data found in EncryptedSharedPreferences.");
                                    if (encryptedSharedPreferences && !migrateOnAlgorithmChange) {
                                        Log.w("FlutterSecureStorage",
                                                "Using EncryptedSharedPreferences (deprecated). Consider migrating to custom ciphers.");
                                        storage.preferences = encrypted;
                                        next.onSuccess(null);
                                        return;
                                    }
                                    break fallback;
                                }
                                Log.w("FlutterSecureStorage", "Found data in EncryptedSharedPreferences (deprecated)");
                                Log.w("FlutterSecureStorage",
                                        "EncryptedSharedPreferences is DEPRECATED and will be removed in a later version");
                                Log.w("FlutterSecureStorage",
                                        "The Jetpack Security library has been deprecated by Google.");
                                if (!migrateOnAlgorithmChange) {
                                    Log.w("FlutterSecureStorage",
                                            "Data found in EncryptedSharedPreferences, but migrateOnAlgorithmChange is set to false.");
                                    Log.w("FlutterSecureStorage",
                                            "Set migrateOnAlgorithmChange=true to migrate to custom cipher storage.");
                                    if (encryptedSharedPreferences) {
                                        Log.i("FlutterSecureStorage",
                                                "Using EncryptedSharedPreferences (migration disabled).");
                                        storage.preferences = encrypted;
                                        next.onSuccess(null);
                                        return;
                                    }
                                    Log.e("FlutterSecureStorage",
                                            "Data exists in EncryptedSharedPreferences but encryptedSharedPreferences=false and migrateOnAlgorithmChange=false.");
                                    Log.e("FlutterSecureStorage",
                                            "Either set encryptedSharedPreferences=true to use the old data, or set migrateOnAlgorithmChange=true to migrate it.");
                                    next.onError(new Exception("EncryptedSharedPreferences data found but migration is disabled. Set migrateOnAlgorithmChange=true to migrate."));
                                    return;
                                }
                                Log.i("FlutterSecureStorage",
                                        "Migrating data from EncryptedSharedPreferences to custom cipher storage...");
                                if (encryptedSharedPreferences) {
                                    Log.w("FlutterSecureStorage",
                                            "Your data will be automatically migrated. You can safely remove encryptedSharedPreferences from your config after migration.");
                                }
                                Log.i("FlutterSecureStorage",
                                        "Migrating data from EncryptedSharedPreferences to selected custom cipher storage...");
                                storage.initCipher(migrationState, new MigrationCallback(storage, encrypted,
                                        sharedPreferences, migrationState, next, 2));
                                return;
                            } catch (Exception e) {
                                failure = e;
                            }
                            Log.e("FlutterSecureStorage",
                                    "EncryptedSharedPreferences initialization failed. Falling back to custom ciphers.",
                                    failure);
                        }
                    }
                    // Custom cipher path: initCipher receives a kind 22 callback that installs the
                    // plain preferences and then resumes the waiting callback.
                    if (storage.preferences == null) {
                        if (encryptedSharedPreferences && migrated) {
                            Log.i("FlutterSecureStorage",
                                    "Data already migrated, encryptedSharedPreferences ignored and can be safely removed.");
                        }
                        storage.initCipher(migrationState, new SecureStoragePlugin(storage, sharedPreferences, next, 22));
                    }
                    return;
                }
            // Kind 22: keyPair is the SecureStorage, dictionary the plain SharedPreferences and
            // algorithm the callback; the preferences are set before resuming so the resumed step
            // finds them in place.
            case 22:
                {
                    ((SecureStorage) this.keyPair).preferences = (SharedPreferences) this.dictionary;
                    ((SecureStoragePlugin) this.algorithm).onSuccess(null);
                    return;
                }
            // Runs after authentication while relocating the biometric app key: the authenticated
            // cipher in dictionary encrypts the raw key bytes in algorithm, and the Base64 result
            // goes into the key preferences file of the options held by the ChannelHolder, whose
            // callback gets the outcome.
            case 23:
                {
                    ResultChecks.ignoreResult(result);
                    ChannelHolder relocation = (ChannelHolder) this.keyPair;
                    SecureStoragePlugin callback = (SecureStoragePlugin) relocation.callback;
                    try {
                        Context context = ((SecureStorage) relocation.owner).context;
                        StorageOptions options = (StorageOptions) relocation.config;
                        Cipher cipher = (Cipher) this.dictionary;
                        byte[] keyBytes = (byte[]) this.algorithm;
                        SharedPreferences sharedPreferences =
                                context.getSharedPreferences(options.getKeyPreferencesName(), Context.MODE_PRIVATE);
                        byte[] encrypted = cipher.doFinal(keyBytes);
                        // Stored under the fixed preference name used for the app key, in the key
                        // preferences file of the new options. DEFAULT Base64 may contain line
                        // breaks.
                        sharedPreferences.edit()
                                .putString("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                                Base64.encodeToString(encrypted, Base64.DEFAULT)).apply();
                        Log.i("FlutterSecureStorage", "Biometric app key relocated for the new storage namespace.");
                        callback.onSuccess(null);
                    } catch (Exception e) {
                        Log.e("FlutterSecureStorage", "Failed to store relocated biometric app key", e);
                        callback.onError(e);
                    }
                    return;
                }
            // Second stage of a biometric migration: a storage cipher is built around the
            // authenticated cipher, all values collected earlier (held in algorithm) are written
            // to the migration target with it, and only then is it installed as
            // storage.storageCipher, so a failed write leaves the old cipher in place.
            case 24:
                {
                    ResultChecks.ignoreResult(result);
                    MigrationState migration = (MigrationState) this.keyPair;
                    ChannelHolder callback = migration.callback;
                    try {
                        Log.d("FlutterSecureStorage", "Step 6/7: Initializing current biometric cipher...");
                        SecureStorage storage = migration.storage;
                        StorageCipher cipher =
                                storage.storageCipherFactory.createWithCipher(storage.context, (Cipher) this.dictionary);
                        Log.d("FlutterSecureStorage", "Step 7/7: Encrypting all data with current biometric cipher...");
                        SecureStorage.storeAll((HashMap) this.algorithm, migration.target, cipher);
                        storage.storageCipher = cipher;
                        Log.i("FlutterSecureStorage",
                                "Biometric\u2192Biometric migration completed! Data now uses new biometric cipher.");
                        callback.onSuccess(null);
                    } catch (Exception e) {
                        Log.e("FlutterSecureStorage", "Failed to complete migration after second authentication", e);
                        callback.onError(e);
                    }
                    return;
                }
            // Method-call handler: dictionary is the SecureStorage, keyPair the PendingCall with
            // the call and its result, and algorithm the StorageOptions read for resetOnError.
            // Each handled method answers once and returns; an exception leaves the switch for the
            // reset-or-fail handling at the end.
            default:
                {
                    SecureStorage storage = (SecureStorage) this.dictionary;
                    PendingCall pending = (PendingCall) this.keyPair;
                    ChannelResult channelResult = pending.result;
                    Exception failure;
                    try {
                        ChannelCall call = pending.call;
                        switch ((String) call.primary) {
                            case "isDeviceSecure":
                                channelResult.success(storage.isDeviceSecure());
                                return;
                            case "isBiometricAvailable":
                                {
                                    // From API 30 the answer comes from BiometricManager, with
                                    // strongBiometricOnly limiting it to strong biometrics; on
                                    // older versions only the device-secure state is reported.
                                    boolean available = false;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        BiometricManager manager =
                                                storage.context.getSystemService(BiometricManager.class);
                                        // Adding DEVICE_CREDENTIAL also accepts a PIN, pattern or
                                        // password. The device must also report itself secure.
                                        if (manager != null && (manager.canAuthenticate(
                                                storage.options.strongBiometricOnly
                                                        ? BiometricManager.Authenticators.BIOMETRIC_STRONG
                                                        : BiometricManager.Authenticators.BIOMETRIC_STRONG
                                                                | BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                                                        == BiometricManager.BIOMETRIC_SUCCESS
                                                && storage.isDeviceSecure())) {
                                            available = true;
                                        }
                                    } else {
                                        available = storage.isDeviceSecure();
                                    }
                                    channelResult.success(available);
                                    return;
                                }
                            case "delete":
                                {
                                    String key = KeyNames.fromCall(storage, call);
                                    // apply writes in the background, so success is sent before
                                    // the removal reaches disk.
                                    SharedPreferences.Editor editor = storage.preferences.edit();
                                    editor.remove(key);
                                    editor.apply();
                                    channelResult.success(null);
                                    return;
                                }
                            case "deleteAll":
                                {
                                    SharedPreferences.Editor editor = storage.preferences.edit();
                                    editor.clear();
                                    editor.apply();
                                    channelResult.success(null);
                                    return;
                                }
                            // A missing key answers null without touching the cipher. Values in
                            // plain preferences are Base64 ciphertext decrypted with
                            // storageCipher; values from EncryptedPreferences are returned as
                            // stored. On failure, recover decides whether the same steps are
                            // retried once; if it declines, the exception goes to the failure
                            // handling at the end.
                            case "read":
                                {
                                    String key = KeyNames.fromCall(storage, call);
                                    if (!storage.preferences.contains(key)) {
                                        channelResult.success(null);
                                        return;
                                    }
                                    String value = null;
                                    try {
                                        String stored = storage.preferences.getString(key, null);
                                        if (!(storage.preferences instanceof EncryptedPreferences)) {
                                            if (stored != null) {
                                                byte[] decrypted = storage.storageCipher.decrypt(
                                                        Base64.decode(stored, Base64.DEFAULT));
                                                value = new String(decrypted, SecureStorage.CHARSET);
                                            }
                                        } else {
                                            value = stored;
                                        }
                                    } catch (Exception e) {
                                        if (!storage.recover("read", key, e)) {
                                            throw e;
                                        }
                                        String stored = storage.preferences.getString(key, null);
                                        if (storage.preferences instanceof EncryptedPreferences) {
                                            value = stored;
                                        } else if (stored != null) {
                                            byte[] decrypted = storage.storageCipher.decrypt(
                                                    Base64.decode(stored, Base64.DEFAULT));
                                            value = new String(decrypted, SecureStorage.CHARSET);
                                        }
                                    }
                                    channelResult.success(value);
                                    return;
                                }
                            case "write":
                                {
                                    String key = KeyNames.fromCall(storage, call);
                                    // A missing or null value is answered with error code "null"
                                    // and no message, and nothing is written.
                                    String value = (String) ((Map) call.secondary).get("value");
                                    if (value == null) {
                                        channelResult.error("null", null, null);
                                        return;
                                    }
                                    // A failed write is retried once when recover accepts the
                                    // failure, as in read.
                                    try {
                                        storage.write(key, value);
                                    } catch (Exception e) {
                                        if (!storage.recover("write", key, e)) {
                                            throw e;
                                        }
                                        storage.write(key, value);
                                    }
                                    channelResult.success(null);
                                    return;
                                }
                            case "containsKey":
                                {
                                    // Only presence is checked; the stored value is not decrypted.
                                    String key = KeyNames.fromCall(storage, call);
                                    channelResult.success(storage.preferences.contains(key));
                                    return;
                                }
                            case "readAll":
                                {
                                    // Same single retry after recover as in read; a second failure
                                    // goes to the failure handling.
                                    HashMap all;
                                    try {
                                        all = storage.readAll();
                                    } catch (Exception e) {
                                        if (!storage.recover("readAll", null, e)) {
                                            throw e;
                                        }
                                        all = storage.readAll();
                                    }
                                    channelResult.success(all);
                                    return;
                                }
                            default:
                                // Method names not handled above answer notImplemented.
                                channelResult.notImplemented();
                                return;
                        }
                    } catch (Exception e) {
                        failure = e;
                    }
                    // With resetOnError every entry of the active preferences is cleared and the
                    // call answers success with "Data has been reset" instead of an error; if
                    // clearing fails, that error is sent. Without it the original exception goes
                    // to pending.fail.
                    if (((StorageOptions) this.algorithm).resetOnError) {
                        try {
                            SharedPreferences.Editor editor = storage.preferences.edit();
                            editor.clear();
                            editor.apply();
                            channelResult.success("Data has been reset");
                        } catch (Exception e) {
                            pending.fail(e);
                        }
                    } else {
                        pending.fail(failure);
                    }
                    return;
                }
        }
    }

    /**
     * Failure routing by kind: 21 and 22 pass the error to the callback in algorithm, 23 logs and
     * forwards it to the ChannelHolder's callback, 24 wraps it as a cancelled migration, and any
     * other kind fails the pending method call.
     */
    @Override
    public void onError(Exception e) {
        switch (kind) {
            case 21:
                ((SecureStoragePlugin) algorithm).onError(e);
                return;
            case 22:
                ((SecureStoragePlugin) algorithm).onError(e);
                return;
            case 23:
                {
                    Log.e("FlutterSecureStorage",
                            "Authentication failed while relocating biometric app key (new location)", e);
                    ((SecureStoragePlugin) ((ChannelHolder) keyPair).callback).onError(e);
                    return;
                }
            case 24:
                {
                    Log.e("FlutterSecureStorage", "Second biometric authentication failed for migration", e);
                    ((MigrationState) keyPair).callback
                            .onError(new Exception("Migration cancelled: Second biometric authentication failed", e));
                    return;
                }
            default:
                ((PendingCall) keyPair).fail(e);
                return;
        }
    }

    /**
     * Counterpart of wrapKey, using the alias's RSA private key through getRsaCipher. A missing
     * entry or a key that is not a PrivateKey throws a plain Exception; data wrapped under another
     * key makes unwrap throw.
     */
    @Override
    public Key unwrapKey(byte[] wrappedKey) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String alias = (String) this.dictionary;
        Key key = keyStore.getKey(alias, null);
        if (key == null) {
            throw new Exception(TextConcat.withText("No key found under alias: ", alias));
        }
        if (!(key instanceof PrivateKey)) {
            throw new Exception("Not an instance of a PrivateKey");
        }
        PrivateKey privateKey = (PrivateKey) key;
        Cipher cipher = getRsaCipher();
        cipher.init(Cipher.UNWRAP_MODE, privateKey, getSpec());
        // The wrapped key comes back as an AES secret key.
        return cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
    }

    /**
     * Removes the alias entry; a later kind 29 construction for the same alias generates a new
     * pair, and keys wrapped with the old pair cannot be unwrapped with it.
     */
    @Override
    public void deleteKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry((String) dictionary);
    }

    /**
     * Adds a view at a visible index, or at the end when the index is negative. The bit set gets
     * the hidden flag at the raw offset before addView so both stay aligned, and hideView runs
     * before the view is added. With children A, hidden B and C, visible index 1 maps to raw
     * offset 2, so the new view lands between B and C.
     */
    public void attachView(View view, int index, boolean hidden) {
        ViewGroup parent = ((ChildHelperCallback) dictionary).recyclerView;
        int offset;
        if (index < 0) {
            offset = parent.getChildCount();
        } else {
            offset = getChildIndex(index);
        }
        ((HiddenBitSet) algorithm).insert(offset, hidden);
        if (hidden) {
            hideView(view);
        }
        parent.addView(view, offset);
        RecyclerView.getChildViewHolderInt(view);
    }

    /**
     * Re-attaches a temporarily detached view with layout params at a visible index, keeping the
     * bit set aligned as in attachView. The holder must be temporarily detached or ignored, else
     * IllegalArgumentException; flag 0x100, the same 256 that detachViewFromParent adds, is
     * cleared before attaching.
     */
    public void attachViewWithParams(View view, int index, ViewGroup.LayoutParams params, boolean hidden) {
        RecyclerView parent = ((ChildHelperCallback) dictionary).recyclerView;
        int offset;
        if (index < 0) {
            offset = parent.getChildCount();
        } else {
            offset = getChildIndex(index);
        }
        ((HiddenBitSet) algorithm).insert(offset, hidden);
        if (hidden) {
            hideView(view);
        }
        ChildViewHolder holder = RecyclerView.getChildViewHolderInt(view);
        if (holder != null) {
            if (!holder.isTmpDetached() && !holder.shouldIgnore()) {
                throw new IllegalArgumentException("Called attach on a child which is not detached: " + holder
                        + parent.exceptionLabel());
            }
            holder.flags &= ~0x100;
        }
        RecyclerView.attachViewToParent(parent, view, offset, params);
    }

    /**
     * Checks in order: parameters and key bytes present, key byte length equal to
     * parameters.keySizeBytes, and an ID given exactly when the parameters require one. The prefix
     * follows the variant: none for CMAC_NO_PREFIX, legacyPrefix for CMAC_LEGACY and CMAC_CRUNCHY,
     * tinkPrefix for CMAC_TINK. Each failure is reported through SecurityErrors and null is
     * returned; for example 32-byte parameters with 16 key bytes give "Key size mismatch".
     */
    public CmacKey buildAesCmacKey() {
        CmacParameters parameters = (CmacParameters) this.dictionary;
        if (parameters != null) {
            SecretBytes keyBytes = (SecretBytes) this.algorithm;
            if (keyBytes != null) {
                if (parameters.keySizeBytes == keyBytes.bytes.data.length) {
                    if (parameters.hasIdRequirement() && (Integer) keyPair == null) {
                        SecurityErrors.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!parameters.hasIdRequirement() && (Integer) keyPair != null) {
                        SecurityErrors.fail("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    Token variant = parameters.variant;
                    ByteSequence prefix;
                    if (variant == Token.CMAC_NO_PREFIX) {
                        prefix = PrefixUtil.EMPTY_PREFIX;
                    } else if (variant != Token.CMAC_LEGACY && variant != Token.CMAC_CRUNCHY) {
                        if (variant != Token.CMAC_TINK) {
                            SecurityErrors.failUnknown(parameters.variant,
                                    "Unknown AesCmacParametersParameters.Variant: ");
                            return null;
                        }
                        prefix = PrefixUtil.tinkPrefix((Integer) keyPair);
                    } else {
                        prefix = PrefixUtil.legacyPrefix((Integer) keyPair);
                    }
                    return new CmacKey(parameters, keyBytes, prefix, (Integer) keyPair);
                }
                SecurityErrors.fail("Key size mismatch");
                return null;
            }
        }
        SecurityErrors.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Requires key size, tag size and variant, checked in that order, so with none set only "key
     * size not set" is reported; setKeySize and setTagSize fill the first two slots.
     */
    public CmacParameters buildAesCmacParams() {
        Integer keySize = (Integer) this.dictionary;
        if (keySize != null) {
            if ((Integer) algorithm != null) {
                if ((Token) keyPair != null) {
                    return new CmacParameters(keySize, (Integer) algorithm, (Token) keyPair);
                }
                SecurityErrors.fail("variant not set");
                return null;
            }
            SecurityErrors.fail("tag size not set");
            return null;
        }
        SecurityErrors.fail("key size not set");
        return null;
    }

    /**
     * Same checks as buildAesCmacKey, but EAX has no legacy variant: EAX_CRUNCHY takes the legacy
     * prefix and EAX_TINK the tink prefix.
     */
    public EaxKey buildAesEaxKey() {
        EaxParameters parameters = (EaxParameters) this.dictionary;
        if (parameters != null) {
            SecretBytes keyBytes = (SecretBytes) this.algorithm;
            if (keyBytes != null) {
                if (parameters.keySizeBytes == keyBytes.bytes.data.length) {
                    if (parameters.hasIdRequirement() && (Integer) keyPair == null) {
                        SecurityErrors.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!parameters.hasIdRequirement() && (Integer) keyPair != null) {
                        SecurityErrors.fail("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    Token variant = parameters.variant;
                    ByteSequence prefix;
                    if (variant == Token.EAX_NO_PREFIX) {
                        prefix = PrefixUtil.EMPTY_PREFIX;
                    } else if (variant == Token.EAX_CRUNCHY) {
                        prefix = PrefixUtil.legacyPrefix((Integer) keyPair);
                    } else {
                        if (variant != Token.EAX_TINK) {
                            SecurityErrors.failUnknown(parameters.variant,
                                    "Unknown AesEaxParameters.Variant: ");
                            return null;
                        }
                        prefix = PrefixUtil.tinkPrefix((Integer) keyPair);
                    }
                    return new EaxKey(parameters, keyBytes, prefix, (Integer) keyPair);
                }
                SecurityErrors.fail("Key size mismatch");
                return null;
            }
        }
        SecurityErrors.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Same checks as buildAesCmacKey; GCM_CRUNCHY takes the legacy prefix, GCM_TINK the tink
     * prefix, and any other variant is reported as unknown.
     */
    public GcmKey buildAesGcmKey() {
        GcmParameters parameters = (GcmParameters) this.dictionary;
        if (parameters != null) {
            SecretBytes keyBytes = (SecretBytes) this.algorithm;
            if (keyBytes != null) {
                if (parameters.keySizeBytes == keyBytes.bytes.data.length) {
                    if (parameters.hasIdRequirement() && (Integer) keyPair == null) {
                        SecurityErrors.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!parameters.hasIdRequirement() && (Integer) keyPair != null) {
                        SecurityErrors.fail("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    Token variant = parameters.variant;
                    ByteSequence prefix;
                    if (variant == Token.GCM_NO_PREFIX) {
                        prefix = PrefixUtil.EMPTY_PREFIX;
                    } else if (variant == Token.GCM_CRUNCHY) {
                        prefix = PrefixUtil.legacyPrefix((Integer) keyPair);
                    } else {
                        if (variant != Token.GCM_TINK) {
                            SecurityErrors.failUnknown(parameters.variant,
                                    "Unknown AesGcmParameters.Variant: ");
                            return null;
                        }
                        prefix = PrefixUtil.tinkPrefix((Integer) keyPair);
                    }
                    return new GcmKey(parameters, keyBytes, prefix, (Integer) keyPair);
                }
                SecurityErrors.fail("Key size mismatch");
                return null;
            }
        }
        SecurityErrors.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Same checks as buildAesCmacKey; GCM_SIV_CRUNCHY takes the legacy prefix and GCM_SIV_TINK the
     * tink prefix.
     */
    public GcmSivKey buildAesGcmSivKey() {
        GcmSivParameters parameters = (GcmSivParameters) this.dictionary;
        if (parameters != null) {
            SecretBytes keyBytes = (SecretBytes) this.algorithm;
            if (keyBytes != null) {
                if (parameters.keySizeBytes == keyBytes.bytes.data.length) {
                    if (parameters.hasIdRequirement() && (Integer) keyPair == null) {
                        SecurityErrors.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!parameters.hasIdRequirement() && (Integer) keyPair != null) {
                        SecurityErrors.fail("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    Token variant = parameters.variant;
                    ByteSequence prefix;
                    if (variant == Token.GCM_SIV_NO_PREFIX) {
                        prefix = PrefixUtil.EMPTY_PREFIX;
                    } else if (variant == Token.GCM_SIV_CRUNCHY) {
                        prefix = PrefixUtil.legacyPrefix((Integer) keyPair);
                    } else {
                        if (variant != Token.GCM_SIV_TINK) {
                            SecurityErrors.failUnknown(parameters.variant,
                                    "Unknown AesGcmSivParameters.Variant: ");
                            return null;
                        }
                        prefix = PrefixUtil.tinkPrefix((Integer) keyPair);
                    }
                    return new GcmSivKey(parameters, keyBytes, prefix, (Integer) keyPair);
                }
                SecurityErrors.fail("Key size mismatch");
                return null;
            }
        }
        SecurityErrors.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Event-channel protocol for kind 16: keyPair is the kind 17 channel giving name and codec,
     * algorithm the reference to the active sink. listen swaps in a new sink with getAndSet; if a
     * sink was already there, its listener is cleared first and a failure there is only logged.
     * The new sink is then attached through an EventBridge; if that throws, the reference is reset
     * to null and an error envelope is sent. cancel clears an active stream or reports none; other
     * methods get a null reply.
     */
    @Override
    public void onMessage(ByteBuffer message, BinaryReply reply) {
        AtomicReference activeSink = (AtomicReference) this.algorithm;
        EventBridge handler = (EventBridge) this.dictionary;
        SecureStoragePlugin channel = (SecureStoragePlugin) this.keyPair;
        String channelName = (String) channel.algorithm;
        StandardMethodCodec codec = (StandardMethodCodec) channel.keyPair;
        String method = (String) codec.decodeMethodCall(message).primary;
        if (method.equals("listen")) {
            EventSinkImpl sink = new EventSinkImpl(this);
            if ((EventSinkImpl) activeSink.getAndSet(sink) != null) {
                try {
                    ChannelCall listener = ((StreamHandlerHost) handler.target).listener;
                    listener.primary = null;
                    listener.update();
                } catch (RuntimeException e) {
                    Log.e("EventChannel#".concat(channelName), "Failed to close existing event stream", e);
                }
            }
            try {
                EventBridge bridge = new EventBridge(22, sink);
                ChannelCall listener = ((StreamHandlerHost) handler.target).listener;
                listener.primary = bridge;
                listener.update();
                reply.reply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                activeSink.set(null);
                Log.e("EventChannel#".concat(channelName), "Failed to open event stream", e);
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        } else {
            if (!method.equals("cancel")) {
                reply.reply(null);
                return;
            }
            if ((EventSinkImpl) activeSink.getAndSet(null) != null) {
                try {
                    ChannelCall listener = ((StreamHandlerHost) handler.target).listener;
                    listener.primary = null;
                    listener.update();
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } catch (RuntimeException e) {
                    Log.e("EventChannel#".concat(channelName), "Failed to close event stream", e);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                }
            } else {
                reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
            }
        }
    }

    /**
     * Same checks as buildAesCmacKey; SivVariant.CRUNCHY takes the legacy prefix and
     * SivVariant.TINK the tink prefix.
     */
    public SivKey buildAesSivKey() {
        SivParameters parameters = (SivParameters) this.dictionary;
        if (parameters != null) {
            SecretBytes keyBytes = (SecretBytes) this.algorithm;
            if (keyBytes != null) {
                if (parameters.keySizeBytes == keyBytes.bytes.data.length) {
                    if (parameters.hasIdRequirement() && (Integer) keyPair == null) {
                        SecurityErrors.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!parameters.hasIdRequirement() && (Integer) keyPair != null) {
                        SecurityErrors.fail("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    SivVariant variant = parameters.variant;
                    ByteSequence prefix;
                    if (variant == SivVariant.NO_PREFIX) {
                        prefix = PrefixUtil.EMPTY_PREFIX;
                    } else if (variant == SivVariant.CRUNCHY) {
                        prefix = PrefixUtil.legacyPrefix((Integer) keyPair);
                    } else {
                        if (variant != SivVariant.TINK) {
                            SecurityErrors.failUnknown(parameters.variant,
                                    "Unknown AesSivParameters.Variant: ");
                            return null;
                        }
                        prefix = PrefixUtil.tinkPrefix((Integer) keyPair);
                    }
                    return new SivKey(parameters, keyBytes, prefix, (Integer) keyPair);
                }
                SecurityErrors.fail("Key size mismatch");
                return null;
            }
        }
        SecurityErrors.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Same checks as buildAesCmacKey; HmacVariant.LEGACY and CRUNCHY take the legacy prefix, TINK
     * the tink prefix, NO_PREFIX none.
     */
    public HmacKey buildHmacKey() {
        HmacParameters parameters = (HmacParameters) this.dictionary;
        if (parameters != null) {
            SecretBytes keyBytes = (SecretBytes) this.algorithm;
            if (keyBytes != null) {
                if (parameters.keySizeBytes == keyBytes.bytes.data.length) {
                    if (parameters.hasIdRequirement() && (Integer) keyPair == null) {
                        SecurityErrors.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!parameters.hasIdRequirement() && (Integer) keyPair != null) {
                        SecurityErrors.fail("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    HmacVariant variant = parameters.variant;
                    ByteSequence prefix;
                    if (variant == HmacVariant.NO_PREFIX) {
                        prefix = PrefixUtil.EMPTY_PREFIX;
                    } else if (variant != HmacVariant.LEGACY && variant != HmacVariant.CRUNCHY) {
                        if (variant != HmacVariant.TINK) {
                            SecurityErrors.failUnknown(parameters.variant,
                                    "Unknown HmacParameters.Variant: ");
                            return null;
                        }
                        prefix = PrefixUtil.tinkPrefix((Integer) keyPair);
                    } else {
                        prefix = PrefixUtil.legacyPrefix((Integer) keyPair);
                    }
                    return new HmacKey(parameters, keyBytes, prefix, (Integer) keyPair);
                }
                SecurityErrors.fail("Key size mismatch");
                return null;
            }
        }
        SecurityErrors.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Cancels with false, unlike the true that release passes; a task must be held, since with
     * algorithm null this throws NullPointerException.
     */
    public void cancelLoading() {
        LoadTask task = (LoadTask) this.algorithm;
        task.cancel(false);
    }

    @Override
    public String toString() {
        // Kind 12 prints the bit set followed by the hidden-list size, ending for example in
        // "hidden list:2"; other kinds use the default Object text.
        switch (kind) {
            case 12:
                return ((HiddenBitSet) algorithm).toString() + ", hidden list:" + ((ArrayList) keyPair).size();
            default:
                return super.toString();
        }
    }

    /**
     * Alias is package name plus .FlutterSecureStoragePluginKey plus the options suffix, so
     * package com.example.app with suffix _ns gives
     * com.example.app.FlutterSecureStoragePluginKey_ns; each suffix gets its own keystore entry.
     */
    public String getPluginKeyAlias() {
        return ((Context) algorithm).getPackageName() + ".FlutterSecureStoragePluginKey"
                + ((StorageOptions) keyPair).getKeyAliasSuffix();
    }

    public void generateRsaKeyPair(Context context) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            NoSuchProviderException {
        Locale defaultLocale = Locale.getDefault();
        // Key generation runs under an English locale; the default one is restored afterwards.
        try {
            setAppLocale(Locale.ENGLISH);
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The certificate is valid for 25 years from now.
            end.add(Calendar.YEAR, 25);
            // The generated pair is stored by the AndroidKeyStore provider under the spec's alias;
            // the returned KeyPair is not kept, since later calls look the alias up again.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            generator.initialize(buildKeySpec(start, end));
            generator.generateKeyPair();
        } finally {
            setAppLocale(defaultLocale);
        }
    }

    /**
     * Maps the visible index to a raw offset and drops that offset's bit so the bit set stays
     * aligned with the children. A child already temporarily detached and not ignored throws
     * IllegalArgumentException; otherwise flag 256 marks it temporarily detached, which
     * attachViewWithParams later checks and clears.
     */
    public void detachViewFromParent(int index) {
        int offset = getChildIndex(index);
        ((HiddenBitSet) algorithm).remove(offset);
        RecyclerView recyclerView = ((ChildHelperCallback) dictionary).recyclerView;
        View child = recyclerView.getChildAt(offset);
        if (child != null) {
            ChildViewHolder holder = RecyclerView.getChildViewHolderInt(child);
            if (holder != null) {
                if (holder.isTmpDetached() && !holder.shouldIgnore()) {
                    throw new IllegalArgumentException("called detach on an already detached child " + holder
                            + recyclerView.exceptionLabel());
                }
                holder.addFlags(256);
            }
        }
        RecyclerView.detachViewFromParent(recyclerView, offset);
    }

    /**
     * Looks for metadata keys whose value equals the androidx_startup string resource, loads each
     * key as a class, and keeps those implementing StartupInitializer. All discovered classes
     * share one initializing set, so a cycle spanning them is found. The discovered set stays in
     * algorithm across calls. A null bundle does nothing; an unknown class name throws
     * StartupException.
     */
    public void discoverAndInitialize(Bundle metadata) {
        HashSet discovered = (HashSet) this.algorithm;
        String startupValue = ((Context) keyPair).getString(R.string.androidx_startup);
        if (metadata != null) {
            try {
                HashSet initializing = new HashSet<>();
                for (String key : metadata.keySet()) {
                    if (startupValue.equals(metadata.getString(key, null))) {
                        Class component = Class.forName(key);
                        if (StartupInitializer.class.isAssignableFrom(component)) {
                            discovered.add(component);
                        }
                    }
                }
                for (Class component : (HashSet<Class>) discovered) {
                    initializeComponent(component, initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    /**
     * Forwards to the FlutterJNI kept in algorithm by the kind 3 constructor.
     */
    public void dispatchSemanticsAction(int nodeId, SemanticsAction action) {
        ((FlutterJNI) algorithm).dispatchSemanticsAction(nodeId, action);
    }

    public void dispatchSemanticsAction(int nodeId, SemanticsAction action, Serializable arguments) {
        ((FlutterJNI) algorithm).dispatchSemanticsAction(nodeId, action, arguments);
    }

    /**
     * Generic constructor for roles that keep one value in dictionary, such as kind 20 and the
     * kind 2 loader.
     */
    public SecureStoragePlugin(int kind, Object value) {
        this.kind = kind;
        dictionary = value;
    }

    /**
     * Fills all three slots for callback roles such as kind 22, in this order: first to keyPair,
     * second to dictionary, third to algorithm.
     */
    public SecureStoragePlugin(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        keyPair = first;
        dictionary = second;
        algorithm = third;
    }

    /**
     * Kind 13: a single-thread executor in dictionary, a main-looper Handler in algorithm, and a
     * ChannelHolder on the name given here in keyPair, whose calls come back to this object
     * through CallHandlerAdapter.
     */
    public SecureStoragePlugin(ManifestAndTrackHelper messenger) {
        kind = 13;
        Objects.requireNonNull(messenger);
        dictionary = Executors.newSingleThreadExecutor();
        algorithm = new Handler(Looper.getMainLooper());
        ChannelHolder channel = new ChannelHolder(messenger, "lanterix/cricktv");
        keyPair = channel;
        channel.setCallHandler(new CallHandlerAdapter(2, this));
    }

    /**
     * Kind 19: the library name defaults to libapp.so and the assets path to flutter_assets when
     * null; extra is stored as given.
     */
    public SecureStoragePlugin(String libraryName, String assetsPath, String extra) {
        kind = 19;
        dictionary = libraryName == null ? "libapp.so" : libraryName;
        algorithm = assetsPath == null ? "flutter_assets" : assetsPath;
        this.keyPair = extra;
    }

    public SecureStoragePlugin(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 12 starts with an empty bit set and an empty hidden list, so every child counts as
     * visible until hideView or attachView marks one.
     */
    public SecureStoragePlugin(ChildHelperCallback callback) {
        kind = 12;
        this.dictionary = callback;
        algorithm = new HiddenBitSet();
        keyPair = new ArrayList<>();
    }

    /**
     * Kind 1 keeps the application Context rather than the one passed in, plus empty discovered
     * and initialized collections.
     */
    public SecureStoragePlugin(Context context) {
        kind = 1;
        keyPair = context.getApplicationContext();
        algorithm = new HashSet<>();
        dictionary = new HashMap<>();
    }

    /**
     * Kind 28: the default license URL in algorithm, the data source factory in dictionary, and an
     * empty header map in keyPair that executeKeyRequest copies under lock.
     */
    public SecureStoragePlugin(String defaultLicenseUrl, DataSourceFactory dataSourceFactory) {
        kind = 28;
        this.dictionary = dataSourceFactory;
        this.algorithm = defaultLicenseUrl;
        keyPair = new HashMap<>();
    }

    /**
     * onMessage reads the channel name from algorithm and the codec from keyPair of this
     * kind 17 object.
     */
    public SecureStoragePlugin(BinaryMessenger messenger, String name, StandardMethodCodec codec) {
        kind = 17;
        this.dictionary = messenger;
        this.algorithm = name;
        this.keyPair = codec;
    }

    /**
     * Kind 3 listens on flutter/accessibility with the standard message codec through a
     * ManifestAndTrackHelper proxy, and keeps FlutterJNI for dispatchSemanticsAction.
     */
    public SecureStoragePlugin(EngineMessenger messenger, FlutterJNI flutterJni) {
        kind = 3;
        ManifestAndTrackHelper proxy = new ManifestAndTrackHelper(this);
        ChannelHolder channel = new ChannelHolder(messenger, "flutter/accessibility", StandardMessageCodec.STANDARD, null, 7);
        dictionary = channel;
        channel.setCallHandler(proxy);
        this.algorithm = flutterJni;
    }

    /**
     * Appends a SilenceStage and a SpeedStage after the given stages; the speed stage starts at
     * speed and pitch 1.0 with unset formats and empty buffers. With 2 stages the array holds 4,
     * silence at index 2 and speed at 3; both added stages are also kept in algorithm and keyPair.
     */
    public SecureStoragePlugin(AudioStage[] stages) {
        kind = 14;
        SilenceStage silence = new SilenceStage();
        SpeedStage speed = new SpeedStage();
        speed.speed = 1.0F;
        speed.pitch = 1.0F;
        AudioFormatInfo notSet = AudioFormatInfo.NOT_SET;
        speed.pendingInputFormat = notSet;
        speed.pendingOutputFormat = notSet;
        speed.inputFormat = notSet;
        speed.outputFormat = notSet;
        speed.outputBuffer = speed.buffer = AudioStage.EMPTY_BUFFER;
        speed.pendingOutputSampleRate = -1;
        AudioStage[] allStages = new AudioStage[stages.length + 2];
        dictionary = allStages;
        System.arraycopy(stages, 0, allStages, 0, stages.length);
        this.algorithm = silence;
        keyPair = speed;
        allStages[stages.length] = silence;
        allStages[stages.length + 1] = speed;
    }

    /**
     * Kind 16 starts with no active sink; onMessage installs and clears it.
     */
    public SecureStoragePlugin(SecureStoragePlugin channel, EventBridge handler) {
        kind = 16;
        this.keyPair = channel;
        algorithm = new AtomicReference<>(null);
        this.dictionary = handler;
    }

    /**
     * Kind 2 loader: one thread named ExoPlayer:Loader: plus threadName, wrapped in a
     * ReleasableExecutor together with ServiceActions(8), which release later uses.
     */
    public SecureStoragePlugin(String threadName) {
        this(2, new ReleasableExecutor(
                Executors.newSingleThreadExecutor(new PrefixedThreadFactory("ExoPlayer:Loader:".concat(threadName))),
                new ServiceActions(8)));
    }

    /**
     * Kind 10 registers a stream-event callback on the track's AudioTrack, delivered through a
     * Handler from PlatformUtil.
     */
    public SecureStoragePlugin(AudioTrackHolder track) {
        kind = 10;
        this.keyPair = track;
        Handler handler = PlatformUtil.createHandler(null);
        dictionary = handler;
        StreamEventCallback callback = new StreamEventCallback(this);
        algorithm = callback;
        track.audioTrack.registerStreamEventCallback(new HandlerExecutor(0, handler), callback);
    }

    /**
     * Kind 15: the pool in keyPair, an empty key-to-session map in dictionary for releaseSession,
     * and the session in algorithm.
     */
    public SecureStoragePlugin(SessionPool pool, SessionRef session) {
        kind = 15;
        this.keyPair = pool;
        dictionary = new HashMap<>();
        this.algorithm = session;
    }

    /**
     * Kind 26: lines queued in algorithm are served before lines read from the reader.
     */
    public SecureStoragePlugin(ArrayDeque pendingLines, BufferedReader reader) {
        kind = 26;
        this.algorithm = pendingLines;
        this.dictionary = reader;
    }

    /**
     * Kind 18 keeps the Context only through a WeakReference and registers a device-ID change
     * listener on it, run on a handler made from the tracker's clock and looper.
     */
    public SecureStoragePlugin(DeviceSessionTracker tracker, Context context) {
        kind = 18;
        this.keyPair = tracker;
        dictionary = new WeakReference<>(context);
        DeviceIdListener listener = new DeviceIdListener(this);
        algorithm = listener;
        HandlerWrapper handler = tracker.clock.createHandler(tracker.looper, null);
        context.registerDeviceIdChangeListener(new HandlerExecutor(2, handler), listener);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast does nothing at run time and the original throwable
        // propagates; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
