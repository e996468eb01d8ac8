package unnamed;

/** The key of an ObjectPair. */
public interface PairKey {
}
