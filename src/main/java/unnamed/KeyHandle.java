/*
 * Wraps a KeysetData behind a private constructor, so handles come only from fromKeyset.
 */
package unnamed;

/** A handle on a keyset. */
public final class KeyHandle {
    public final KeysetData keyset;

    private KeyHandle(KeysetData keyset) {
        this.keyset = keyset;
    }

    public static KeyHandle fromKeyset(KeysetData keyset) {
        return new KeyHandle(keyset);
    }
}
