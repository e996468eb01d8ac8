package unnamed;

/** A component of the default injector, known by its slot number. */
public final class ComponentSlot {
    public final int slot;

    public ComponentSlot(int slot) {
        this.slot = slot;
    }
}
