/*
 * Names each new thread disk_io_ followed by a counter.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the task executor's pool threads disk_io_0, disk_io_1, ... */
public final class PoolThreadFactory implements ThreadFactory {
    /**
     * Atomic, so threads made concurrently still get distinct numbers, counting from 0.
     */
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "disk_io_" + count.getAndIncrement());
    }
}
