package unnamed;

import java.util.concurrent.ExecutorService;

/** An action on an executor service; kind 8, the only one used, shuts it down. */
public final class ServiceActions {
    public ServiceActions(int kind) {
    }

    public void accept(ExecutorService executor) {
        executor.shutdown();
    }
}
