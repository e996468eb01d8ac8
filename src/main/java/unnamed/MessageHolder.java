package unnamed;

/**
 * Subclasses supply the held message through getMessage.
 */
public abstract class MessageHolder extends Base {
    public abstract HeldMessage getMessage();
}
