package unnamed;

/** The message a MessageHolder holds; it declares no members. */
public interface HeldMessage {
}
