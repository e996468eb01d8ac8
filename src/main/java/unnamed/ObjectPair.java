package unnamed;

/**
 * Holds one key and one value, both fixed at construction.
 */
public final class ObjectPair {
    public final PairKey key;
    public final PairValue value;

    public ObjectPair(PairKey key, PairValue value) {
        this.key = key;
        this.value = value;
    }
}
