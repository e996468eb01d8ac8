/*
 * Declares an abstract check that subclasses answer with a boolean readiness result.
 */
package unnamed;

public abstract class Gate {
    public abstract boolean isReady();
}
