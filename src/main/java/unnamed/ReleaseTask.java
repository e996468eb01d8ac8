package unnamed;

/** Runs a ReleaseCallback; kind 1 is the loader's release. */
public final class ReleaseTask implements Runnable {
    private final ReleaseCallback callback;

    public ReleaseTask(int kind, ReleaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onLoaderReleased();
    }
}
