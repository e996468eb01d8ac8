package unnamed;

import android.content.Context;

import java.util.Iterator;

import javax.crypto.spec.SecretKeySpec;

/** Finding a wrapped app key that another key layout left behind (SecureStoragePlugin kind 21). */
public final class LegacyKeyRecovery {
    /** RSA PKCS#1 (what the storage wraps with) and RSA OAEP. */
    public static final KeyCipherAlgorithm[] ALGORITHMS = {
        new KeyCipherAlgorithm(new StorageCipher(false, null)), new KeyCipherAlgorithm(new StorageCipher(true, null))};
    /** KEY_NAME, the only name the code uses, then two older names kind 21 also checks; nothing here writes those. */
    public static final String[] KEY_PREFERENCE_NAMES = {
        StorageCipher.KEY_NAME, "FlutterSecureStorageAesKey", "FlutterSecureStorageKey"};

    private LegacyKeyRecovery() {
    }

    /** One encrypted value of the data file, or null when it holds none. */
    public static String findLegacyData(Context context, String namespace, String cipherAlgorithm) {
        Iterator<String> values = SecureStorage.entries(
                context.getSharedPreferences(namespace, Context.MODE_PRIVATE), namespace)
                .values().iterator();
        return values.hasNext() ? values.next() : null;
    }

    /** Whether the key decrypts a value of the data file. */
    public static boolean decryptsOwnData(Context context, String namespace, String cipherAlgorithm, byte[] key) {
        String data = findLegacyData(context, namespace, cipherAlgorithm);
        try {
            new StorageCipher(new SecretKeySpec(key, "AES")).open(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
