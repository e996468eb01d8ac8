package unnamed;

/** The value of an ObjectPair. */
public interface PairValue {
}
