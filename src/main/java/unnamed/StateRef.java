/*
 * Holds one volatile value that can be swapped atomically through a shared field updater;
 * compareAndSet succeeds only when the current value is the same object as expect.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** An atomically updated value; Sentinels.NULL stands for null. */
public final class StateRef {
    public static final AtomicReferenceFieldUpdater<StateRef, Object> VALUE_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(StateRef.class, Object.class, "value");

    public volatile Object value;

    public StateRef(Object value) {
        this.value = value;
    }

    public boolean compareAndSet(Object expect, Object update) {
        return VALUE_UPDATER.compareAndSet(this, expect, update);
    }
}
