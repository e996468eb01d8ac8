/*
 * Copies the legacy store into prefs once cipher setup succeeds, then reports to next; if any step
 * throws, next hears only onError, and an error from setup passes straight through.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Kind 2 (the only one): once the custom cipher is set up, moves the legacy encrypted store's data
 * into the data file under that cipher, empties the legacy store and records the migration.
 */
public final class MigrationCallback implements ResultCallback {
    private final SecureStorage storage;
    private final EncryptedPreferences encrypted;
    private final SharedPreferences prefs;
    /**
     * Its primary is the SharedPreferences that receives the migration flag.
     */
    private final ChannelCall migrationState;
    private final SecureStoragePlugin next;

    public MigrationCallback(SecureStorage storage, EncryptedPreferences encrypted, SharedPreferences prefs,
            ChannelCall migrationState, SecureStoragePlugin next, int kind) {
        this.storage = storage;
        this.encrypted = encrypted;
        this.prefs = prefs;
        this.migrationState = migrationState;
        this.next = next;
    }

    @Override
    public void onSuccess(Object result) {
        try {
            HashMap<String, String> values = new HashMap<>();
            for (Map.Entry<String, ?> entry : encrypted.getAll().entrySet()) {
                // Each value is cast to String; a value of any other type throws here, before
                // anything is written, so both stores stay as they were.
                values.put(entry.getKey(), (String) entry.getValue());
            }
            SecureStorage.storeAll(values, prefs, storage.storageCipher);
            // Cleared only after storeAll returns, so a failed copy leaves the legacy data in
            // place.
            encrypted.edit().clear().commit();
            ((SharedPreferences) migrationState.primary).edit().putBoolean("ENCRYPTED_PREFERENCES_MIGRATED", true)
                    .commit();
            // Switched last, so storage keeps its old preferences if an earlier step throws.
            storage.preferences = prefs;
            Log.i("FlutterSecureStorage", TextConcat.withInt("Migrated entries: ", values.size()));
        } catch (Exception e) {
            Log.e("FlutterSecureStorage", "Migration from EncryptedSharedPreferences failed", e);
            next.onError(e);
            // Returns so next never hears onSuccess after onError.
            return;
        }
        next.onSuccess(null);
    }

    @Override
    public void onError(Exception e) {
        next.onError(e);
    }
}
