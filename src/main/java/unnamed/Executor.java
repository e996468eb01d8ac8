package unnamed;

/** The base of TaskExecutor. */
public abstract class Executor {
}
