/*
 * Checks a background loader's retry, error, cancel and release paths, DRM licence and
 * provisioning requests against a local HTTP server, an audio processor chain, an offloaded
 * track's stream callback, device-id changes, session release and gravity-based layout. The loader
 * tests share the `events` log, the `failures` counter and the `cancelled` latch with the
 * `Loadable` and callback defined here. `idleUntil` polls the log while driving the main looper,
 * so callbacks posted there get to run.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowAudioTrack;

/** Loader (kind 2), DRM requests (kind 28), audio chain (14), device id (18), session release (15). */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    /**
     * Written from the loader thread and the main thread while the test thread reads it, so a
     * concurrent list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * How many further loads should fail. Each load decrements it, even after it goes negative.
     */
    private int failures;
    /**
     * A one-shot latch shared by every loadable in the test. Once any `cancelLoad` releases it,
     * later blocking loads no longer wait.
     */
    private final CountDownLatch cancelled = new CountDownLatch(1);

    /** Fails while failures last; with failures < 0 and block set, waits for cancelLoad. */
    private Loadable loadable(boolean block) {
        return new Loadable() {
            public void load() throws IOException {
                events.add("load on " + Thread.currentThread().getName());
                // Post-decrement: with `failures` at 4 the loads throw "fail 3", "fail 2", "fail
                // 1" and "fail 0", and the fifth load goes ahead.
                if (failures-- > 0) {
                    throw new IOException("fail " + failures);
                }
                try {
                    // A zero timeout returns at once. A blocking load waits up to 5 s for
                    // `cancelLoad`.
                    cancelled.await(block ? 5 : 0, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt is turned into an `IOException`, so the loader sees it as a
                    // load error.
                    throw new IOException(e);
                }
            }

            public void cancelLoad() {
                cancelled.countDown();
            }
        };
    }

    /** Retries three times, after the loader's default delay (none, 1 s, 2 s), then makes the fourth error fatal. */
    private final LoadCallback callback = new LoadCallback() {
        public void onLoadCompleted(Loadable l, long now, long duration) {
            // Records whether completion was delivered on the main looper.
            events.add("completed main=" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        public void onLoadCanceled(Loadable l, long now, long duration, boolean released) {
            // `released` tells a plain cancel (false) apart from a cancel caused by `release`
            // (true).
            events.add("canceled " + released);
        }

        public LoadErrorAction onLoadError(Loadable l, long now, long duration, IOException e, int count) {
            events.add("error " + count);
            // `count` is the number of consecutive errors: errors 1 to 3 are retried, and the
            // fourth is fatal.
            return count < 4 ? SecureStoragePlugin.RETRY : SecureStoragePlugin.DONT_RETRY_FATAL;
        }
    };

    private void idleUntil(String event) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s. Each pass idles the main looper so posted
        // callbacks run, and the assertion message shows the whole log.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains(event));
    }

    @Test
    public void loaderRetriesReportsErrorsAndCompletesOnLooper() throws Exception {
        SecureStoragePlugin loader = new SecureStoragePlugin("test");
        failures = 4;
        // The last argument, 2, is the minimum retry count: `throwIfFailed` stays quiet until more
        // than two errors have happened.
        loader.startLoading(loadable(false), callback, 2);
        assertTrue(loader.isLoading());
        idleUntil("error 2"); // the first error is retried at once
        // The load thread's name is built from the name given to the loader.
        assertEquals("load on ExoPlayer:Loader:test", events.get(0));
        loader.throwIfFailed(); // two errors are within the minimum retry count
        // The retry waits on the main looper's clock. Advancing that clock by the delay lets the
        // retry run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil("error 3");
        // The third error is past the minimum retry count, so `throwIfFailed` rethrows the latest
        // error. With `failures` at 1 after the third decrement, its message is "fail 1".
        assertEquals("fail 1", assertThrows(IOException.class, loader::throwIfFailed).getMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil("error 4");
        // A fatal error ends loading.
        assertFalse(loader.isLoading());
        assertEquals("fail 0", assertThrows(IOException.class, loader::throwIfFailed).getMessage());

        // `failures` is now negative, so this load succeeds, and completion is posted to the main
        // looper.
        loader.startLoading(loadable(false), callback, 1);
        idleUntil("completed main=true");
        loader.throwIfFailed(); // a new session clears the fatal error
        assertFalse(loader.isLoading());

        loader.startLoading(loadable(true), callback, 1);
        // Cancelling while the load waits on the latch wakes it through `cancelLoad` and reports a
        // cancel that is not from a release.
        loader.cancelLoading();
        idleUntil("canceled false");

        CountDownLatch released = new CountDownLatch(1);
        SecureStoragePlugin other = new SecureStoragePlugin("other");
        other.startLoading(loadable(true), callback, 1);
        // `release` cancels the running load, reports the cancel as released, runs the given
        // callback and shuts down this loader's executor.
        other.release(released::countDown);
        assertTrue(released.await(5, TimeUnit.SECONDS));
        assertTrue(events.contains("canceled true"));
        assertTrue(((ReleasableExecutor) other.dictionary).executor.isShutdown());
    }

    @Test
    public void licenceAndProvisioningRequests() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Echoes the request body and records its path, Content-Type, SOAPAction and
        // Content-Length headers and its body. It answers 403 for "/refused" and 200 for anything
        // else.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, List<String>> headers = exchange.getRequestHeaders();
            seen.add(exchange.getRequestURI().getPath() + " " + headers.get("Content-Type") + " " + headers.get("SOAPAction")
                    + " " + headers.get("Content-Length") + " " + new String(body));
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/refused") ? 403 : 200, 0);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        try {
            // The first argument is the default licence URL, used when a request carries no URL of
            // its own.
            SecureStoragePlugin drm = new SecureStoragePlugin(base + "/default", new RequestConfig(0));
            byte[] request = "req".getBytes();
            // A URL in the request overrides the default. For Widevine the body is sent as
            // octet-stream.
            assertEquals("req", new String(drm.executeKeyRequest(DrmUuids.WIDEVINE,
                    new KeyRequest(request, base + "/own")).data));
            // An empty request URL falls back to the default. ClearKey sends JSON.
            drm.executeKeyRequest(DrmUuids.CLEARKEY, new KeyRequest(request, ""));
            ((HashMap) drm.keyPair).put("Content-Type", "text/plain");
            drm.executeKeyRequest(DrmUuids.PLAYREADY, new KeyRequest(request, null));
            String signed = "{\"signedRequest\":\"abc\"}";
            // The provisioning body is sent wrapped as JSON: {"signedRequest":"abc"} is 23 bytes
            // long, which matches the recorded Content-Length.
            assertEquals(signed, new String(drm.executeProvisionRequest(
                    new ProvisionRequest("abc".getBytes(), base + "/provision")).data));
            assertEquals(List.of("/own [application/octet-stream] null [3] req",
                    "/default [application/json] null [3] req",
                    "/default [text/plain] [http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense] [3] req",
                    "/provision [application/json; charset=utf-8] null [23] " + signed), seen);
            // A 403 answer is raised as a `DrmRequestException`.
            assertThrows(DrmRequestException.class, () -> drm.executeKeyRequest(DrmUuids.WIDEVINE,
                    new KeyRequest(request, base + "/refused")));
            // With no default URL and no request URL, the cause says so before any request is
            // sent.
            assertEquals("No license URL", assertThrows(DrmRequestException.class,
                    () -> new SecureStoragePlugin(null, new RequestConfig(0)).executeKeyRequest(DrmUuids.WIDEVINE,
                            new KeyRequest(request, null))).getCause().getMessage());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void audioChainDeviceIdAndSessionRelease() {
        AudioStage in = new SpeedStage();
        // Wrapping one stage gives a chain of three: the given stage, a silence stage and a new
        // speed stage.
        AudioStage[] chain = (AudioStage[]) new SecureStoragePlugin(new AudioStage[] {in}).dictionary;
        SpeedStage speed = (SpeedStage) chain[2];
        assertTrue(chain.length == 3 && chain[0] == in && chain[1] instanceof SilenceStage && speed.speed == 1
                && speed.pitch == 1 && speed.inputFormat == AudioFormatInfo.NOT_SET);

        // Kind 10 registers its stream event callback on the (offloaded) track: it can be unregistered once.
        AudioFormat mp3 = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_MP3).setSampleRate(44100)
                .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build();
        AudioAttributes media = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build();
        // These Robolectric settings let an MP3 track with offloaded playback be built.
        ShadowAudioTrack.addAllowedNonPcmEncoding(AudioFormat.ENCODING_MP3);
        ShadowAudioSystem.setDirectPlaybackSupport(mp3, media, 1);
        AudioTrackHolder holder = new AudioTrackHolder();
        holder.audioTrack = new AudioTrack.Builder().setAudioFormat(mp3).setAudioAttributes(media)
                .setBufferSizeInBytes(4096).setOffloadedPlayback(true).build();
        // The constructor registers a stream event callback on the track and keeps it in its
        // `algorithm` field.
        AudioTrack.StreamEventCallback events = (AudioTrack.StreamEventCallback) new SecureStoragePlugin(holder).algorithm;
        holder.audioTrack.unregisterStreamEventCallback(events);
        assertThrows(IllegalArgumentException.class, () -> holder.audioTrack.unregisterStreamEventCallback(events));

        Object[] registered = new Object[2];
        // Captures the executor and listener instead of registering with the platform, so the test
        // can fire a device change itself.
        ContextWrapper context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void registerDeviceIdChangeListener(java.util.concurrent.Executor e, IntConsumer l) {
                registered[0] = e;
                registered[1] = l;
            }
        };
        DeviceSessionTracker tracker = new DeviceSessionTracker();
        tracker.clock = new PlatformUtil();
        tracker.looper = Looper.getMainLooper();
        new SecureStoragePlugin(tracker, context);
        ((java.util.concurrent.Executor) registered[0]).execute(() -> ((IntConsumer) registered[1]).accept(5));
        assertEquals(0, tracker.deviceId);
        // Idling the main looper, the tracker's looper, delivers the change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the change arrives on the tracker's looper", 5, tracker.deviceId);

        SessionPool pool = new SessionPool();
        SessionRef session = new SessionRef();
        SessionEntry entry = new SessionEntry();
        // The session entry starts with two references.
        entry.refCount = 2;
        pool.sessions.put(session, entry);
        SecureStoragePlugin sessions = new SecureStoragePlugin(pool, session);
        PeriodKey key = new PeriodKey();
        ((Map) sessions.dictionary).put(key, session);
        // Release looks up the session by period key and drops one reference, from 2 to 1. The
        // entry itself stays in the pool.
        sessions.releaseSession(key);
        assertEquals(1, entry.refCount);
        assertThrows(NullPointerException.class, () -> sessions.releaseSession(key));
    }

    @Test
    public void gravityLayoutPlacesChildByGravityAndOffset() {
        // Records the width spec the layout passes to the child.
        int[] childSpec = new int[1];
        View child = new View(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onMeasure(int width, int height) {
                childSpec[0] = width;
                // The child is always 40 × 20, whatever spec it is given.
                setMeasuredDimension(40, 20);
            }
        };
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Bottom-right gravity, with `x` and `y` taken as offsets inward from the right and bottom
        // edges.
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.x = 5;
        params.y = 7;
        GravityLayout layout = new GravityLayout(RuntimeEnvironment.getApplication());
        layout.addView(child, params);
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 100);
        // The child may be as wide as the parent but no wider.
        assertEquals(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST), childSpec[0]);
        // Left = 200 − 40 − 5 = 155, top = 100 − 20 − 7 = 73, right = 155 + 40 = 195, bottom = 73
        // + 20 = 93.
        assertArrayEquals(new int[]{155, 73, 195, 93},
                new int[]{child.getLeft(), child.getTop(), child.getRight(), child.getBottom()});
    }
}
