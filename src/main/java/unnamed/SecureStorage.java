package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The secure storage plugin. The instance made with the activity is the channel's call handler;
 * each call gets a storage of its own, set up from the call's options through
 * SecureStoragePlugin: the set-up (kind 21), then the call itself (the default kind).
 */
public final class SecureStorage implements IncomingMessageHandler {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public final Context context;
    public StorageOptions options;
    /** The data file: values sealed by storageCipher, or plain in the encrypted preferences store. */
    public SharedPreferences preferences;
    public StorageCipher storageCipher;
    public StorageCipher storageCipherFactory;
    /** Calls run one at a time, so that two set-ups never make two keys. */
    private ExecutorService executor;

    public SecureStorage(Context context) {
        this.context = context;
    }

    /** Runs the call off the main thread and answers on it. */
    @Override
    public void handleMethodCall(Object message, ReplyChannel reply) {
        ChannelCall call = (ChannelCall) message;
        ChannelResult result = (ChannelResult) reply;
        Handler main = new Handler(Looper.getMainLooper());
        PendingCall pending = new PendingCall(call, new ChannelResult() {
            @Override
            public void success(Object value) {
                main.post(() -> result.success(value));
            }

            @Override
            public void error(String code, String message, Object details) {
                main.post(() -> result.error(code, message, details));
            }

            @Override
            public void notImplemented() {
                main.post(result::notImplemented);
            }
        });
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "FlutterSecureStorage");
                thread.setDaemon(true);
                return thread;
            });
        }
        executor.execute(() -> {
            try {
                Map given = call.argument("options");
                StorageOptions options = new StorageOptions(given == null ? new HashMap() : new HashMap(given));
                SecureStorage storage = new SecureStorage(context);
                storage.options = options;
                storage.storageCipherFactory = new StorageCipher(false, options);
                SecureStoragePlugin next = new SecureStoragePlugin(pending, storage, options, 0);
                new SecureStoragePlugin(storage, options, next, 21).onSuccess(null);
            } catch (Exception e) {
                pending.fail(e);
            }
        });
    }

    /** The encrypted preferences store seals values itself; only other stores get them sealed here. */
    private boolean plainValues() {
        return preferences instanceof EncryptedPreferences;
    }

    public EncryptedPreferences createEncryptedPreferences(Context context) throws Exception {
        return new EncryptedPreferences(context.getSharedPreferences(options.getSharedPreferencesName() + "_encrypted", Context.MODE_PRIVATE),
                storageCipherFactory.createKeyCipher(context, options));
    }

    /** Whether the store holds an entry of this storage. */
    public boolean hasData(EncryptedPreferences encrypted) {
        return !entries(encrypted, options.getSharedPreferencesName()).isEmpty();
    }

    /** The text entries of a storage's data file (named preferencesName), by the caller's key names. */
    public static HashMap<String, String> entries(SharedPreferences file, String preferencesName) {
        String prefix = KeyNames.prefix(preferencesName);
        HashMap<String, String> entries = new HashMap<>();
        for (Map.Entry<String, ?> entry : file.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                entries.put(entry.getKey().substring(prefix.length()), (String) entry.getValue());
            }
        }
        return entries;
    }

    private void createCipher() throws Exception {
        storageCipher = new StorageCipher(context.getSharedPreferences(options.getKeyPreferencesName(), Context.MODE_PRIVATE),
                storageCipherFactory.createKeyCipher(context, options));
    }

    /**
     * Sets up storageCipher from the key store and the key preferences, then continues with the
     * callback. No step here asks for authentication, so the migration state is not consulted.
     */
    public void initCipher(ChannelCall migrationState, ResultCallback callback) {
        try {
            createCipher();
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onSuccess(null);
    }

    public boolean isDeviceSecure() {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
    }

    /** This storage's entries by the caller's key names, their values opened. */
    public HashMap readAll() throws Exception {
        HashMap<String, String> all = entries(preferences, options.getSharedPreferencesName());
        if (!plainValues()) {
            for (Map.Entry<String, String> entry : all.entrySet()) {
                entry.setValue(storageCipher.open(entry.getValue()));
            }
        }
        return all;
    }

    /**
     * Decides on one retry after a failed operation: a cipher failure is retried once with the
     * cipher set up again from the key preferences (a new key where the old one was lost).
     */
    public boolean recover(String op, String key, Exception e) {
        Log.w("FlutterSecureStorage", op + " failed for " + key, e);
        if (storageCipher == null || !(e instanceof GeneralSecurityException)) {
            return false;
        }
        try {
            createCipher();
            return true;
        } catch (Exception failure) {
            Log.e("FlutterSecureStorage", "Could not set up the cipher again", failure);
            return false;
        }
    }

    public void write(String key, String value) throws Exception {
        preferences.edit().putString(key, plainValues() ? value : storageCipher.seal(value)).apply();
    }

    /** Seals every value with the cipher into target, under the names as given. */
    public static void storeAll(HashMap values, SharedPreferences target, StorageCipher cipher) throws Exception {
        SharedPreferences.Editor editor = target.edit();
        for (Object entry : values.entrySet()) {
            Map.Entry<String, String> named = (Map.Entry<String, String>) entry;
            editor.putString(named.getKey(), cipher.seal(named.getValue()));
        }
        editor.apply();
    }
}
