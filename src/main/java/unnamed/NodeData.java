package unnamed;

/** What a node holds; copies of a node share it. */
public class NodeData {
}
