package unnamed;

/** A task queue for a channel's incoming messages; this engine runs them all on the main thread. */
public interface BackgroundQueue extends java.util.concurrent.Executor {
}
