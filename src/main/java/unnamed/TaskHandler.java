package unnamed;

/** A task handler role; it declares no members. */
public interface TaskHandler {
}
