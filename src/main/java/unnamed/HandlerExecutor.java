package unnamed;

import android.os.Handler;

/** Runs tasks on a Handler's thread (kind 0 a Handler, kind 2 a HandlerWrapper). */
public final class HandlerExecutor implements java.util.concurrent.Executor {
    private final Handler handler;

    public HandlerExecutor(int kind, Handler handler) {
        this.handler = handler;
    }

    public HandlerExecutor(int kind, HandlerWrapper wrapper) {
        this.handler = wrapper.handler;
    }

    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }
}
