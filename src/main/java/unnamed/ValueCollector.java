package unnamed;

/** A flow collector as CollectableFlow takes it. */
public interface ValueCollector extends FlowCollector {
}
