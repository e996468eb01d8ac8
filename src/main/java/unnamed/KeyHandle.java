package unnamed;

import java.security.GeneralSecurityException;

/** A handle on a keyset that holds at least one key. */
public final class KeyHandle {
    public final KeysetData keyset;

    private KeyHandle(KeysetData keyset) {
        this.keyset = keyset;
    }

    public static KeyHandle fromKeyset(KeysetData keyset) throws GeneralSecurityException {
        if (keyset.keys.isEmpty()) {
            throw new GeneralSecurityException("empty keyset");
        }
        return new KeyHandle(keyset);
    }
}
