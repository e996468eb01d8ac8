package unnamed;

/** What a load error leads to: type 0 retry, 1 retry and reset the error count, 2 do not retry, 3 fatal. */
public final class LoadErrorAction {
    public final int type;
    public final long retryDelayMs;

    public LoadErrorAction(int type, long retryDelayMs, boolean unused) {
        this.type = type;
        this.retryDelayMs = retryDelayMs;
    }
}
