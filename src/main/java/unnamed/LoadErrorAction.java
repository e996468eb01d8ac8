package unnamed;

/**
 * What a load error leads to: type 0 retry, 2 do not retry, 3 fatal. Every action leaves the retry delay unset, so
 * the loader waits its default: a second more for each error after the first, at most five.
 */
public final class LoadErrorAction {
    public final int type;
    public final long retryDelayMs;

    public LoadErrorAction(int type, long retryDelayMs, boolean unused) {
        this.type = type;
        this.retryDelayMs = retryDelayMs;
    }
}
