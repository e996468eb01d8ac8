package unnamed;

/**
 * Has a single method, so it can be given as a lambda.
 */
public interface ValueListener {
    void onEvent(ValueEvent event);
}
