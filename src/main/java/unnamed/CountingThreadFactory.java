package unnamed;

import java.util.concurrent.ThreadFactory;

/** Names each thread "flutter-worker-" and the count of threads made before it. */
public final class CountingThreadFactory implements ThreadFactory {
    public int threadCount;

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName("flutter-worker-" + threadCount++);
        return thread;
    }
}
