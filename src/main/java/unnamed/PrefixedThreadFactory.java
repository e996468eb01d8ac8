/*
 * Gives every thread it makes the same name, so the name does not tell them apart.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

/** Makes threads with the given name. */
public final class PrefixedThreadFactory implements ThreadFactory {
    private final String name;

    public PrefixedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
