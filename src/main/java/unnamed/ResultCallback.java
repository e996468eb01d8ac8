package unnamed;

/**
 * Receives either the result of an operation or the exception that ended it.
 */
public interface ResultCallback {
    void onSuccess(Object result);
    void onError(Exception e);
}
