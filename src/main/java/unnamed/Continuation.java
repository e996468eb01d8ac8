package unnamed;

/** A suspended computation's next step: resumeWith passes it the result it waited for. */
public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
