package unnamed;

/** Builds the keyset that the editor holds. */
public final class KeysetBuilder {
    public KeysetData build() {
        return new KeysetData();
    }
}
