package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's track selector: chooses the video rendition within its parameters. A rendition fits
 * within maxVideoWidth and maxVideoHeight; if none fits the lowest is taken. Among those that fit,
 * the highest whose bitrate is within the adaptive selection's fraction of the bandwidth estimate
 * is taken, else the lowest.
 */
public final class VideoTrackSelector {
    public SelectorParameters parameters = new SelectorParameters(null);
    public final AdaptiveSelectionFactory selectionFactory;
    /** The player whose choice is made again when the parameters change. */
    public VideoPlayer player;

    public VideoTrackSelector(Context context, AdaptiveSelectionFactory selectionFactory) {
        this.selectionFactory = selectionFactory;
    }

    public void setParameters(SelectorParameters parameters) {
        this.parameters = parameters;
        if (player != null) {
            player.selectTracks();
        }
    }

    public TrackFormat selectVideo(List<TrackFormat> formats, long bitrateEstimate) {
        List<TrackFormat> videos = new ArrayList<>();
        for (TrackFormat format : formats) {
            if (format.isVideo()) {
                videos.add(format);
            }
        }
        if (videos.isEmpty()) {
            return null;
        }
        videos.sort((a, b) -> Integer.compare(a.bitrate, b.bitrate));
        List<TrackFormat> fit = new ArrayList<>();
        for (TrackFormat format : videos) {
            if (format.width <= parameters.maxVideoWidth && format.height <= parameters.maxVideoHeight) {
                fit.add(format);
            }
        }
        if (fit.isEmpty()) {
            return videos.get(0);
        }
        TrackFormat chosen = fit.get(0);
        long allowedBitrate = (long) (bitrateEstimate * selectionFactory.bandwidthFraction);
        for (TrackFormat format : fit) {
            if (format.bitrate <= allowedBitrate) {
                chosen = format;
            }
        }
        return chosen;
    }
}
