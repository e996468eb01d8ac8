package unnamed;

/** A startup component that could not be found or created. */
public final class StartupException extends RuntimeException {
    public StartupException(Throwable cause) {
        super(cause);
    }
}
