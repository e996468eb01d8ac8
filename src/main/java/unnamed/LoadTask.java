/*
 * Runs one Loadable on the loader's executor and reports its end on the Handler's Looper. run()
 * posts message 1 on success or 2 with the error. handleMessage then tells the callback and may
 * schedule message 0, which restarts the load. canceled and executorThread are shared with
 * cancel() under this object's lock. loader.algorithm points at this task while a retry is
 * pending.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import java.io.IOException;

/**
 * One load of the kind-2 loader: runs the Loadable on the loader's executor and reports its end on
 * the Looper it was started from. Messages: 0 start (after a retry delay), 1 finished, 2 IO error.
 */
public final class LoadTask extends Handler implements Runnable {
    private final SecureStoragePlugin loader;
    private final Loadable loadable;
    private final long startTimeMs;
    private LoadCallback callback;
    public final int defaultMinRetryCount;
    public IOException currentError;
    public int errorCount;
    private Thread executorThread;
    private boolean canceled;
    /**
     * Volatile because run() reads it on the executor thread without the lock.
     */
    private volatile boolean released;

    public LoadTask(SecureStoragePlugin loader, Looper looper, Loadable loadable, LoadCallback callback,
            int minRetryCount, long startTimeMs) {
        super(looper);
        this.loader = loader;
        this.loadable = loadable;
        this.callback = callback;
        this.defaultMinRetryCount = minRetryCount;
        this.startTimeMs = startTimeMs;
    }

    public void start() {
        // Clears the previous attempt's error before each try.
        currentError = null;
        ((ReleasableExecutor) loader.dictionary).execute(this);
    }

    /** Stops the load; released also reports the cancel now and drops the callback. */
    public void cancel(boolean released) {
        this.released = released;
        currentError = null;
        // A pending message 0 means the task is waiting out a retry delay and not running.
        // Removing it and posting 1 makes handleMessage report the cancel.
        if (hasMessages(0)) {
            canceled = true;
            removeMessages(0);
            if (!released) {
                sendEmptyMessage(1);
            }
        } else {
            // The load may be running, so the loadable is told to stop and its thread is
            // interrupted. The lock pairs with run(), so a cancel made before run begins skips the
            // load.
            synchronized (this) {
                canceled = true;
                loadable.cancelLoad();
                if (executorThread != null) {
                    executorThread.interrupt();
                }
            }
        }
        // On release the cancel is reported at once and the callback dropped; handleMessage and
        // run check released, so nothing is reported later.
        if (released) {
            loader.algorithm = null;
            long nowMs = SystemClock.elapsedRealtime();
            callback.onLoadCanceled(loadable, nowMs, nowMs - startTimeMs, true);
            callback = null;
        }
    }

    @Override
    public void run() {
        try {
            boolean shouldLoad;
            synchronized (this) {
                shouldLoad = !canceled;
                executorThread = Thread.currentThread();
            }
            if (shouldLoad) {
                loadable.load();
            }
            synchronized (this) {
                executorThread = null;
                // Clears any interrupt that cancel raised, so it does not outlast this load on the
                // executor thread.
                Thread.interrupted();
            }
            if (!released) {
                sendEmptyMessage(1);
            }
        } catch (Exception e) {
            // A non-IO failure is wrapped. For example, a NullPointerException with message "x"
            // becomes "Unexpected NullPointerException: x".
            IOException error = e instanceof IOException ? (IOException) e
                    : new IOException("Unexpected " + e.getClass().getSimpleName() + ": " + e.getMessage(), e);
            if (!released) {
                obtainMessage(2, error).sendToTarget();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (released) {
            return;
        }
        if (msg.what == 0) {
            start();
            return;
        }
        loader.algorithm = null;
        long nowMs = SystemClock.elapsedRealtime();
        long durationMs = nowMs - startTimeMs;
        // A canceled load is reported as canceled, whatever message arrived.
        if (canceled) {
            callback.onLoadCanceled(loadable, nowMs, durationMs, false);
        } else if (msg.what == 1) {
            callback.onLoadCompleted(loadable, nowMs, durationMs);
        } else {
            currentError = (IOException) msg.obj;
            errorCount++;
            LoadErrorAction action = callback.onLoadError(loadable, nowMs, durationMs, currentError, errorCount);
            // Type 3 stores the error on the loader, type 2 stops, and any other type retries.
            if (action.type == 3) {
                loader.keyPair = currentError;
            } else if (action.type != 2) {
                // errorCount 1 gives 0 ms and an immediate restart; 2 gives 1000 ms; 7 would give
                // 6000, capped at 5000.
                long delayMs = Math.min((errorCount - 1) * 1000L, 5000L);
                loader.algorithm = this;
                if (delayMs > 0) {
                    sendEmptyMessageDelayed(0, delayMs);
                } else {
                    start();
                }
            }
        }
    }
}
