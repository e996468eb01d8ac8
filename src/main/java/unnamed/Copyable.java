package unnamed;

/** A node whose data copies share. */
public interface Copyable {
    NodeData getData();
}
