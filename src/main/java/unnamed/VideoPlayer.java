package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player. Its sources load for real; decoding and rendering are the RendererProvider stand-in,
 * so once prepared it is ready (state 3) and, when playWhenReady and an output is attached, playing
 * with its first frame rendered. States: 1 idle, 2 buffering, 3 ready, 4 ended. Listeners hear of
 * every change on the player's (main) thread; a live start position before the live window fails
 * with 1002.
 */
public final class VideoPlayer {
    public static final long TIME_UNSET = -9223372036854775807L;

    public final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    public FrameSize videoSize = FrameSize.UNKNOWN;
    public TrackFormat videoFormat;
    public TrackFormat audioFormat;
    /** The current timeline and its tracks; empty until a source is prepared. */
    public Tracks currentTracks = new Tracks(MediaTimeline.EMPTY);
    private final Handler handler;
    private final RendererProvider renderers;
    private final VideoTrackSelector trackSelector;
    private final BitrateEstimator bandwidthMeter;
    private List<MediaSource> sources = new ArrayList<>();
    private int itemIndex;
    private long startPositionMs = TIME_UNSET;
    private boolean playWhenReady;
    private int playbackState = 1;
    private Object output;
    private boolean firstFrameRendered;
    private boolean released;

    VideoPlayer(PlayerBuilder builder) {
        handler = (Handler) builder.handler.get();
        renderers = (RendererProvider) builder.renderers.get();
        bandwidthMeter = (BitrateEstimator) builder.bandwidthMeterSupplier.get();
        trackSelector = builder.trackSelector;
        trackSelector.player = this;
    }

    public void verifyThread() {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }

    /** index -1 is the first item; with resetPosition each item plays from its default position. */
    public void setMediaSources(List mediaSources, int index, long startMs, boolean resetPosition) {
        verifyThread();
        stopLoading();
        sources = new ArrayList<>(mediaSources);
        itemIndex = index == -1 ? 0 : index;
        startPositionMs = resetPosition ? TIME_UNSET : startMs;
    }

    public void prepare() {
        verifyThread();
        if (released || sources.isEmpty()) {
            return;
        }
        playbackState = 2;
        firstFrameRendered = false;
        report(false);
        sources.get(itemIndex).prepare(this);
    }

    void onSourcePrepared(MediaSource source, MediaTimeline timeline) {
        if (timeline.live && startPositionMs != TIME_UNSET && startPositionMs < timeline.windowStartMs) {
            onSourceError(source, new PlayerError(1002, new IllegalStateException("Behind the live window")));
            return;
        }
        currentTracks = new Tracks(timeline);
        selectTracks();
        playbackState = 3;
        report(true);
        maybeRender();
    }

    void onSourceError(MediaSource source, PlayerError error) {
        playbackState = 1;
        handler.post(() -> {
            if (!released) {
                for (PlayerListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    /** Chooses the renditions for the current timeline again: video by the track selector, the first audio. */
    void selectTracks() {
        List<TrackFormat> formats = currentTracks.timeline.formats;
        TrackFormat video = sources.isEmpty() ? null
                : trackSelector.selectVideo(formats, bandwidthMeter.getBitrateEstimate());
        audioFormat = null;
        for (TrackFormat format : formats) {
            if (format.isAudio() && audioFormat == null) {
                audioFormat = format;
            }
        }
        if (video != videoFormat) {
            videoFormat = video;
            if (firstFrameRendered && video != null) {
                videoSize = new FrameSize(video.width, video.height);
            }
            if (playbackState == 3) {
                report(true);
            }
        }
    }

    private void maybeRender() {
        if (playbackState == 3 && playWhenReady && !firstFrameRendered && renderers.canRender(videoFormat, output)) {
            firstFrameRendered = true;
            videoSize = new FrameSize(videoFormat.width, videoFormat.height);
            report(false);
            handler.post(() -> {
                if (!released) {
                    for (PlayerListener listener : listeners) {
                        listener.onFirstFrameRendered();
                    }
                }
            });
        }
    }

    private void report(boolean tracksChanged) {
        EventFlags event = new EventFlags(tracksChanged);
        handler.post(() -> {
            if (!released) {
                for (PlayerListener listener : listeners) {
                    listener.onVideoStateChanged(this, event);
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        verifyThread();
        this.playWhenReady = playWhenReady;
        report(false);
        maybeRender();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playWhenReady && playbackState == 3;
    }

    /** positionMs TIME_UNSET is the item's default position (a live stream's live edge); applies on prepare. */
    public void seekTo(int index, long positionMs, boolean repeatCurrentItem) {
        verifyThread();
        itemIndex = index;
        startPositionMs = positionMs;
    }

    public int getCurrentItemIndex() {
        return itemIndex;
    }

    public Tracks getCurrentTracks() {
        return currentTracks;
    }

    public void stop() {
        verifyThread();
        stopLoading();
        playbackState = 1;
        report(false);
    }

    /** The view frames go to; null detaches it. */
    public void setOutput(Object output) {
        this.output = output;
        maybeRender();
    }

    public void release() {
        verifyThread();
        stopLoading();
        released = true;
        playbackState = 1;
        listeners.clear();
        trackSelector.player = null;
    }

    private void stopLoading() {
        for (MediaSource source : sources) {
            source.release();
        }
    }
}
