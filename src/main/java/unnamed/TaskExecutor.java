package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor extends Executor {
    public static volatile TaskExecutor INSTANCE;
    // The plain executor's lock object, or the plain executor that a wrapping executor delegates to.
    public final Object lockOrDelegate;
    // The plain executor's pool; a wrapping executor reaches it through lockOrDelegate.
    public ExecutorService executorService;

    // Kind 1 is the plain executor; any other kind wraps a new plain executor.
    public TaskExecutor(int kind) {
        super();
        switch (kind) {
            case 1:
                this.lockOrDelegate = new Object();
                this.executorService = Executors.newFixedThreadPool(4, new PoolThreadFactory());
                return;
            default:
                this.lockOrDelegate = new TaskExecutor(1);
                return;
        }
    }

    /**
     * Double-checked lazy init. The volatile field lets the unlocked read see a fully built
     * instance, and the lock stops two threads from creating it.
     */
    public static TaskExecutor getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (TaskExecutor.class) {
            if (INSTANCE == null) {
                INSTANCE = new TaskExecutor(0);
            }
        }
        return INSTANCE;
    }
}
