package unnamed;

/** A node holding data. */
public abstract class Node2 implements Cloneable {
    public final NodeData data;

    public Node2(NodeData data) {
        this.data = data;
    }

    public abstract NodeData getData();

    /** A shallow copy of this node: same class, same data. */
    public final Object copyNode() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
