package unnamed;

import java.util.List;

/**
 * A source's loading and rendition policy for a live stream: the manifest load is retried on
 * network errors up to minRetryCount times (-1: the default, 3), and the rendition adapts to the
 * bandwidth: the highest whose bitrate fits, else the lowest.
 */
public class TrackSelector2 {
    private final int minRetryCount;

    public TrackSelector2(int minRetryCount) {
        this.minRetryCount = minRetryCount;
    }

    public int getMinRetryCount() {
        return minRetryCount == -1 ? 3 : minRetryCount;
    }

    /** One of candidates (not empty, lowest bitrate first). */
    public TrackFormat choose(List<TrackFormat> candidates, long allowedBitrate) {
        TrackFormat chosen = candidates.get(0);
        for (TrackFormat format : candidates) {
            if (format.bitrate <= allowedBitrate) {
                chosen = format;
            }
        }
        return chosen;
    }
}
