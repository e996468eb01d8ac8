package unnamed;

/**
 * A source's load-error policy for a live stream: the manifest load is retried on network errors
 * up to minRetryCount times (-1: the default, 3).
 */
public class LoadErrorPolicy {
    private final int minRetryCount;

    public LoadErrorPolicy(int minRetryCount) {
        this.minRetryCount = minRetryCount;
    }

    public int getMinRetryCount() {
        return minRetryCount == -1 ? 3 : minRetryCount;
    }
}
