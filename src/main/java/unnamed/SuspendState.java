package unnamed;

/** COROUTINE_SUSPENDED: returned by a suspend function that will resume its continuation later. */
public enum SuspendState {
    COROUTINE_SUSPENDED
}
