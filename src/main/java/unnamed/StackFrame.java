package unnamed;

/** A frame of a suspended coroutine's stack. */
public interface StackFrame {
    StackFrame getCallerFrame();
}
