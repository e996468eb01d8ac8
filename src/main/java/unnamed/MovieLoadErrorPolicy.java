package unnamed;

/** The load-error policy of a movie or catch-up title (load() gives it 0 retries). */
public final class MovieLoadErrorPolicy extends LoadErrorPolicy {
    public MovieLoadErrorPolicy(int minRetryCount) {
        super(minRetryCount);
    }
}
