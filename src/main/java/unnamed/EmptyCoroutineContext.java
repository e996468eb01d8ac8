package unnamed;

/** The empty coroutine context. */
public final class lt implements CoroutineContext {
    public static final lt l = new lt();

    private lt() {
    }
}
