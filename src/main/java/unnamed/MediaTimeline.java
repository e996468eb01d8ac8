package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * What a manifest says about a stream: its renditions and, for a live stream, the window that
 * can still be played, in ms since the stream's start.
 */
public final class MediaTimeline {
    public static final MediaTimeline EMPTY = new MediaTimeline(Collections.emptyList(), false, 0L);

    public final List<TrackFormat> formats;
    public final boolean live;
    public final long windowStartMs;

    public MediaTimeline(List<TrackFormat> formats, boolean live, long windowStartMs) {
        this.formats = formats;
        this.live = live;
        this.windowStartMs = windowStartMs;
    }

    /** Hands this timeline to an extractor output; a live one has no known duration and starts at its window. */
    public void writeTo(ExtractorOutput output) {
        for (int id = 0; id < formats.size(); id++) {
            TrackFormat format = formats.get(id);
            TrackFormats.apply(format, output.track(id, format.isVideo() ? 2 : 1));
        }
        output.endTracks();
        UnseekableSeekMap seekMap = new UnseekableSeekMap(live ? VideoPlayer.TIME_UNSET : 0L);
        seekMap.startPosition = windowStartMs;
        output.setSeekMap(seekMap);
    }
}
