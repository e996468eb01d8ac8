package unnamed;

import android.content.Context;
import android.util.Base64;

import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

/** Finding a wrapped app key that another key layout left behind (SecureStoragePlugin kind 21). */
public final class LegacyKeyRecovery {
    /** RSA PKCS#1 (what the storage wraps with) and RSA OAEP. */
    public static final KeyCipherAlgorithm[] ALGORITHMS = {
        new KeyCipherAlgorithm(new StorageCipher(false, null)), new KeyCipherAlgorithm(new StorageCipher(true, null))};
    /** The app key's name, then the older names an app key may still be found under. */
    public static final String[] KEY_PREFERENCE_NAMES = {
        StorageCipher.KEY_NAME, "FlutterSecureStorageAesKey", "FlutterSecureStorageKey"};

    private LegacyKeyRecovery() {
    }

    /** One encrypted value of the data file, or null when it holds none. */
    public static String findLegacyData(Context context, String namespace, String cipherAlgorithm) {
        String prefix = KeyNames.prefix(namespace);
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(namespace, 0).getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                return (String) entry.getValue();
            }
        }
        return null;
    }

    /** Whether the key decrypts a value of the data file. */
    public static boolean decryptsOwnData(Context context, String namespace, String cipherAlgorithm, byte[] key) {
        String data = findLegacyData(context, namespace, cipherAlgorithm);
        try {
            new StorageCipher(new SecretKeySpec(key, "AES")).decrypt(Base64.decode(data, 0));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
