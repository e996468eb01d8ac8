package unnamed;

/** The load-error policy of a movie or catch-up title (load() gives it 0 retries). */
public final class MovieTrackSelector extends TrackSelector2 {
    public MovieTrackSelector(int minRetryCount) {
        super(minRetryCount);
    }
}
