package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import standin.DrmDevice;

/**
 * One media item's source. prepare() loads its manifest over HTTP through the loader (SecureStoragePlugin
 * kind 2), reads it with the given manifest parser or else the extractor that the extractor choice picks
 * (HLS or DASH), gets the licence when the item has DRM, and hands the timeline to the player on the
 * main thread, or a PlayerError.
 */
public final class MediaSource implements Loadable, LoadCallback, ExtractorFactory {
    public final MediaItemBuilder item;
    private final LoadErrorPolicy loadErrorPolicy;
    private final RequestConfig config;
    private final ManifestLoaderParser parser;
    private VideoPlayer player;
    private SecureStoragePlugin loader;
    /** The data source of the newest load; only that load publishes its timeline and DRM error. */
    private volatile RequestConfig reader;
    private MediaTimeline timeline;
    private PlayerError drmError;

    public MediaSource(RequestConfig config, MediaItemBuilder item, LoadErrorPolicy loadErrorPolicy,
            ManifestLoaderParser parser) {
        this.config = config;
        this.item = item;
        this.loadErrorPolicy = loadErrorPolicy;
        this.parser = parser;
    }

    /** Starts loading anew; called on the player's thread, where the results then arrive. */
    public void prepare(VideoPlayer player) {
        release();
        this.player = player;
        loader = new SecureStoragePlugin("manifest");
        loader.startLoading(this, this, loadErrorPolicy.getMinRetryCount());
    }

    public void release() {
        if (loader != null) {
            loader.release(null);
            loader = null;
        }
    }

    @Override
    public void load() throws IOException {
        RequestConfig source = (RequestConfig) config.createDataSource();
        reader = source;
        Uri uri = item.uri;
        MediaTimeline timeline;
        long length = source.open(new DataSpec(uri, 1, null, Collections.emptyMap(), 0L, -1L, null, 0));
        try {
            if (parser != null) {
                timeline = (MediaTimeline) parser.fetchArchiveManifest(uri, source::read);
            } else {
                List<TrackFormat> formats = new ArrayList<>();
                UnseekableSeekMap[] seekMap = new UnseekableSeekMap[1];
                ExtractorOutput sink = new ExtractorOutput() {
                    public TrackOutput track(int id, int type) {
                        return format -> formats.add((TrackFormat) format);
                    }

                    public void endTracks() {
                    }

                    public void setSeekMap(UnseekableSeekMap map) {
                        seekMap[0] = map;
                    }
                };
                SecureStoragePlugin chooser = new SecureStoragePlugin(0, this);
                chooser.loadExtractor(source, uri, source.getResponseHeaders(), 0L, length, sink);
                PositionHolder position = new PositionHolder();
                while (((Extractor) chooser.algorithm).read((StreamInput) chooser.keyPair, position) == 0) {
                }
                timeline = new MediaTimeline(formats, seekMap[0].durationUs == VideoPlayer.TIME_UNSET, seekMap[0].startPosition);
            }
        } finally {
            source.close();
        }
        PlayerError error = item.drmConfig == null ? null : acquireKeys(item.drmConfig, timeline);
        synchronized (this) {
            if (reader == source) {
                this.timeline = timeline;
                drmError = error;
            }
        }
    }

    /**
     * The DRM device stand-in's key request goes through the DRM callback (kind 28) to the licence
     * URL with the licence headers, unless the item brings its licence answer.
     */
    private PlayerError acquireKeys(DrmConfigBuilder drm, MediaTimeline timeline) {
        byte[] pssh = null;
        byte[] keyId = null;
        for (TrackFormat format : timeline.formats) {
            pssh = format.pssh != null ? format.pssh : pssh;
            keyId = format.keyId != null ? format.keyId : keyId;
        }
        byte[] licence = drm.keyResponse;
        if (licence == null) {
            byte[] request = DrmDevice.getKeyRequest(drm.scheme, pssh, keyId);
            if (request == null) {
                return new PlayerError(6003, new IOException("No DRM data for " + drm.scheme + " in the manifest"));
            }
            String url = drm.licenseUri == null ? null : drm.licenseUri.toString();
            SecureStoragePlugin callback = new SecureStoragePlugin(url, config);
            ((HashMap) callback.keyPair).putAll(drm.requestHeaders);
            try {
                licence = callback.executeKeyRequest(drm.scheme, new KeyRequest(request, url)).data;
            } catch (DrmRequestException e) {
                Logger.log("DRM licence request failed: " + e.getCause());
                return new PlayerError(6004, e);
            }
        }
        if (!DrmDevice.provideKeyResponse(drm.scheme, keyId, licence)) {
            return new PlayerError(6004, new IOException("The licence holds no key for the stream"));
        }
        return null;
    }

    @Override
    public void cancelLoad() {
        RequestConfig source = reader;
        if (source != null) {
            try {
                source.close();
            } catch (IOException e) {
                // Closing only stops the transfer.
            }
        }
    }

    @Override
    public void onLoadCompleted(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs) {
        if (loader == null) {
            return;
        }
        if (drmError != null) {
            player.onSourceError(this, drmError);
        } else {
            player.onSourcePrepared(this, timeline);
        }
    }

    @Override
    public void onLoadCanceled(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
    }

    /** Network failures are retried up to the load-error policy's count, after the loader's default delay. */
    @Override
    public LoadErrorAction onLoadError(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs,
            IOException error, int errorCount) {
        int code = errorCode(error, reader);
        if ((code == 2001 || code == 2002) && errorCount <= loadErrorPolicy.getMinRetryCount()) {
            return SecureStoragePlugin.RETRY;
        }
        if (loader != null) {
            player.onSourceError(this, new PlayerError(code, error));
        }
        return SecureStoragePlugin.DONT_RETRY;
    }

    private static int errorCode(IOException error, RequestConfig source) {
        if (error instanceof UnrecognizedFormatException) {
            return 3004;
        }
        if (error instanceof MediaParseException) {
            return 3002;
        }
        if (source != null && source.responseCode != 0 && (source.responseCode < 200 || source.responseCode > 299)) {
            return 2004;
        }
        if (error instanceof SocketTimeoutException) {
            return 2002;
        }
        return isNetworkFailure(error) ? 2001 : 2000;
    }

    private static boolean isNetworkFailure(Throwable error) {
        return error instanceof SocketException || error instanceof UnknownHostException
                || error instanceof SSLException;
    }

    /** A known DASH item gets the DASH reader alone; anything else is sniffed as HLS, then DASH. */
    @Override
    public Extractor[] createExtractors(Uri uri, Map headers) {
        if ("application/dash+xml".equals(item.mimeType)) {
            return new Extractor[]{new DashManifestReader()};
        }
        return new Extractor[]{new HlsPlaylistReader(), new DashManifestReader()};
    }
}
