package unnamed;

/** What a ValueListener is told. */
public interface ValueEvent {
}
