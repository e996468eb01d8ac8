package unnamed;

import android.content.Context;

import java.security.Key;

import javax.crypto.Cipher;

/** Wraps the app's AES key with a key held by the Android key store (SecureStoragePlugin kind 29). */
public interface KeyCipher {
    byte[] wrapKey(Key key) throws Exception;

    Key unwrapKey(byte[] wrappedKey) throws Exception;

    void deleteKey() throws Exception;

    /** The cipher an authentication step unlocks; null where no authentication guards the key. */
    Cipher createCipher(Context context);
}
