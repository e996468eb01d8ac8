package unnamed;

/** A node holding data. */
public abstract class DataNode implements Cloneable {
    public final NodeData data;

    public DataNode(NodeData data) {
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
