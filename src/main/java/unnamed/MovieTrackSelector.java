package unnamed;

import java.util.List;

/** The policy for a movie or catch-up title: the best rendition within the limits, whatever the bandwidth. */
public final class MovieTrackSelector extends TrackSelector2 {
    public MovieTrackSelector(int minRetryCount) {
        super(minRetryCount);
    }

    @Override
    public TrackFormat choose(List<TrackFormat> candidates, long allowedBitrate) {
        return candidates.get(candidates.size() - 1);
    }
}
