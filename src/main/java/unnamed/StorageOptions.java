package unnamed;

import java.util.HashMap;

/**
 * The secure storage options of one call, from its "options" map. Flags may come as booleans or as
 * the strings "true"/"false".
 */
public final class StorageOptions {
    public final HashMap values;
    /** The value cipher's algorithm: AES-GCM, the only one there is (StorageCipher). */
    public final String cipherAlgorithm = "AES_GCM_NoPadding";
    public final boolean encryptedSharedPreferences;
    public final boolean migrateOnAlgorithmChange;
    public final boolean resetOnError;
    public final boolean skipEncryptedPreferencesCheck;
    public final boolean strongBiometricOnly;

    public StorageOptions(HashMap values) {
        this.values = values;
        encryptedSharedPreferences = flag("encryptedSharedPreferences");
        migrateOnAlgorithmChange = flag("migrateOnAlgorithmChange");
        resetOnError = flag("resetOnError");
        skipEncryptedPreferencesCheck = flag("skipEncryptedPreferencesCheck");
        strongBiometricOnly = flag("strongBiometricOnly");
    }

    private boolean flag(String name) {
        Object value = values.get(name);
        return Boolean.TRUE.equals(value) || "true".equals(value);
    }

    public boolean hasStorageNamespace() {
        Object namespace = values.get("storageNamespace");
        return namespace != null && !namespace.toString().isEmpty();
    }

    /** The data file; also the prefix of its entries (KeyNames). */
    public String getSharedPreferencesName() {
        Object name = values.get("sharedPreferencesName");
        return name == null || name.toString().isEmpty() ? "FlutterSecureStorage" : name.toString();
    }

    /** With a namespace, the wrapped key is kept apart per data file; without one, in the shared file. */
    public String getKeyPreferencesName() {
        return hasStorageNamespace() ? "FlutterSecureKeyStorage:" + getSharedPreferencesName() : "FlutterSecureKeyStorage";
    }

    /** Like the key preferences, the namespaced key alias is named from the data file. */
    public String getKeyAliasSuffix() {
        return hasStorageNamespace() ? "_" + getSharedPreferencesName() : "";
    }
}
