package unnamed;

public final class CloneableNode extends DataNode implements Copyable {
    @Override
    public final Object clone() {
        return copyNode();
    }

    @Override
    public final NodeData getData() {
        return this.data;
    }

    public CloneableNode(NodeData data) {
        super(data);
    }
}
