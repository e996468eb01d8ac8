package unnamed;

import java.util.concurrent.ExecutorService;

/** The loader's thread, with the action that releases it. */
public final class ReleasableExecutor {
    public final ExecutorService executor;
    public final ServiceActions releaser;

    public ReleasableExecutor(ExecutorService executor, ServiceActions releaser) {
        this.executor = executor;
        this.releaser = releaser;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
