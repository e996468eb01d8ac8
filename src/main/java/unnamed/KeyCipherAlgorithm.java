package unnamed;

/** An RSA algorithm for wrapping the app key; its factory makes the key cipher. */
public final class KeyCipherAlgorithm {
    public final StorageCipher keyCipherFactory;

    public KeyCipherAlgorithm(StorageCipher keyCipherFactory) {
        this.keyCipherFactory = keyCipherFactory;
    }
}
