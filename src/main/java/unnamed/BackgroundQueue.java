package unnamed;

/** A task queue on which a channel's incoming messages run instead of the main thread. */
public interface BackgroundQueue extends java.util.concurrent.Executor {
}
