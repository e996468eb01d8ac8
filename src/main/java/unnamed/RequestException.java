package unnamed;

/** A streaming service request that failed; the message is what the Dart side shows. */
public final class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
