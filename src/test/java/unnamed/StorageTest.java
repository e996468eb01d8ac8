/*
 * Exercises the secure storage plugin through its channel on a real activity. The tests cover
 * writing, reading and deleting sealed values and resetting after a failed read. They also cover
 * moving the key between the plain and namespaced layouts, migration from the older encrypted
 * store, and biometric availability. start installs the key store device before building the
 * activity and makes each wait idle the main looper, then pause 2 ms. call packs key, value and
 * options the way the channel arguments expect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.util.Base64;

import com.lanterix.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;

import standin.KeyStoreDevice;

/** The secure storage plugin, called through its channel from the start. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private DartSide dart;
    private Context context;

    @Before
    public void start() {
        // Installed before the activity is built, so it is in place before any storage call.
        KeyStoreDevice.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = activity.getApplicationContext();
        dart = activity.dart;
        // Runs on each poll while a reply is awaited. It drains queued main-looper tasks, then
        // parks for 2 ms so that work on other threads can move on.
        dart.pump = () -> {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(2_000_000L);
        };
    }

    /** Calls a method with a key, a value and options given as name/value pairs. */
    private DartSide.Reply call(String method, String key, String value, String... options) {
        Map<String, Object> arguments = new HashMap<>();
        Map<String, Object> given = new HashMap<>();
        // Options must come in name/value pairs, and an odd count throws. The options map is
        // always sent, even when empty. value is left out when null, which is how the write test
        // gets the "null" error code.
        for (int i = 0; i < options.length; i += 2) {
            given.put(options[i], options[i + 1]);
        }
        arguments.put("options", given);
        arguments.put("key", key);
        if (value != null) {
            arguments.put("value", value);
        }
        return dart.invoke("plugins.it_nomads.com/flutter_secure_storage", method, arguments);
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void assertSealed(String key) {
        String stored = prefs("FlutterSecureStorage").getString("FlutterSecureStorage_" + key, null);
        // Neither the stored text nor its Base64-decoded bytes may contain "secret". So the value
        // is neither stored as is nor merely Base64-encoded. A missing entry makes stored null and
        // the call throws.
        assertFalse(stored.contains("secret") || new String(Base64.decode(stored, Base64.DEFAULT)).contains("secret"));
    }

    @Test
    public void storesSealedValuesAndAnswersEachMethod() {
        assertNull(call("write", "a", "secret-one").code);
        call("write", "b", "secret-two");
        assertEquals("secret-one", call("read", "a", null).result);
        assertEquals(Map.of("a", "secret-one", "b", "secret-two"), call("readAll", null, null).result);
        assertSealed("a");
        // The app key is kept wrapped by the RSA-2048 key store key: one 256-byte block.
        assertEquals(256, Base64.decode(prefs("FlutterSecureKeyStorage").getString(StorageCipher.KEY_NAME, null), Base64.DEFAULT).length);
        // Asked for the encrypted store but set up on the data file, values are still sealed.
        String[] dataFile = {"encryptedSharedPreferences", "true", "skipEncryptedPreferencesCheck", "true"};
        call("write", "c", "secret-three", dataFile);
        assertSealed("c");
        assertEquals("secret-three", call("read", "c", null, dataFile).result);
        assertEquals(true, call("containsKey", "a", null).result);
        call("delete", "a", null);
        assertEquals(false, call("containsKey", "a", null).result);
        assertNull(call("read", "a", null).result);
        call("deleteAll", null, null);
        assertEquals(Map.of(), call("readAll", null, null).result);
        assertEquals("null", call("write", "c", null).code);
        assertTrue(call("nothing", null, null).empty);
    }

    @Test
    public void failedReadWipesOnlyWithResetOnError() {
        call("write", "a", "secret");
        // Overwrites the sealed value with 40 zero bytes in Base64, which the following read fails
        // to open.
        prefs("FlutterSecureStorage").edit().putString("FlutterSecureStorage_a", Base64.encodeToString(new byte[40], Base64.DEFAULT))
                .commit();
        assertEquals("Exception encountered", call("read", "a", null).code);
        assertTrue(prefs("FlutterSecureStorage").contains("FlutterSecureStorage_a"));
        // With resetOnError, the failure is answered as a normal result, and the entry is removed
        // from the data file.
        assertEquals("Data has been reset", call("read", "a", null, "resetOnError", "true").result);
        assertFalse(prefs("FlutterSecureStorage").contains("FlutterSecureStorage_a"));
    }

    @Test
    public void movesAKeyLeftUnderTheOtherLayoutOnlyWhenItOpensOwnData() {
        call("write", "a", "mine");
        // The value written in the default layout is still readable under the namespace, because
        // the key is moved and the move is logged.
        assertEquals("mine", call("read", "a", null, "storageNamespace", "ns").result);
        assertTrue(recoveryLogs().startsWith("Moved"));
        // With the shared layout's key gone, the namespaced key moves back.
        prefs("FlutterSecureKeyStorage").edit().clear().commit();
        assertEquals("mine", call("read", "a", null).result);
        // Mine2's own key is lost; the shared layout's key (not Mine2's) must stay where it is.
        call("write", "b", "mine2", "sharedPreferencesName", "Mine2", "storageNamespace", "ns");
        // Clearing Mine2's key preferences leaves its value unreadable. The checks then show that
        // recovery neither moves the shared layout's key in its place nor logs a move.
        prefs("FlutterSecureKeyStorage:Mine2").edit().clear().commit();
        // Drops earlier log lines so that the recovery checks only see this read.
        ShadowLog.reset();
        assertEquals("Exception encountered",
                call("read", "b", null, "sharedPreferencesName", "Mine2", "storageNamespace", "ns").code);
        assertFalse(recoveryLogs().contains("Moved"));
        assertTrue(recoveryLogs().contains("Could not move"));
    }

    /**
     * Joins the recovery tag's messages, one per line.
     */
    private static String recoveryLogs() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LegacyNamespaceKeyRecovery")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void legacyEncryptedDataMovesOnlyWithMigrateOnAlgorithmChange() throws Exception {
        // A second plugin instance set to the legacy encrypted store with empty options writes one
        // entry there directly, bypassing the channel.
        SecureStorage legacy = new SecureStorage(context);
        legacy.options = new StorageOptions(new HashMap<>());
        legacy.storageCipherFactory = new StorageCipher(false, legacy.options);
        legacy.createEncryptedPreferences(context).edit().putString("FlutterSecureStorage_a", "old").commit();
        // With migration off, the legacy entry is reported as an error mentioning that migration
        // is disabled, rather than returned.
        assertTrue(call("read", "a", null).message.contains("migration is disabled"));
        call("write", "b", "new", "encryptedSharedPreferences", "true");
        assertEquals(Map.of("a", "old", "b", "new"), call("readAll", null, null, "encryptedSharedPreferences", "true").result);
        // With migrateOnAlgorithmChange, the read returns the legacy value, sets the migrated flag
        // and empties the legacy store. After that, the default layout reads both entries.
        assertEquals("old", call("read", "a", null, "migrateOnAlgorithmChange", "true").result);
        assertTrue(prefs("FlutterSecureStorage").getBoolean("ENCRYPTED_PREFERENCES_MIGRATED", false));
        assertTrue(legacy.createEncryptedPreferences(context).getAll().isEmpty());
        assertEquals(Map.of("a", "old", "b", "new"), call("readAll", null, null).result);
    }

    @Test
    public void biometricAvailabilityFollowsTheDevice() {
        // The shadows control what the keyguard and biometric managers report to the plugin.
        ShadowKeyguardManager keyguard = shadowOf(context.getSystemService(KeyguardManager.class));
        ShadowBiometricManager biometric = Shadow.extract(context.getSystemService(BiometricManager.class));
        keyguard.setIsDeviceSecure(true);
        biometric.setCanAuthenticate(true);
        assertEquals(true, call("isBiometricAvailable", null, null).result);
        assertEquals(true, call("isDeviceSecure", null, null).result);
        biometric.setCanAuthenticate(false);
        assertEquals(false, call("isBiometricAvailable", null, null).result);
        biometric.setCanAuthenticate(true);
        // Biometric availability needs both a secure device and canAuthenticate. Turning off
        // either one gives false, while isDeviceSecure simply follows the keyguard.
        keyguard.setIsDeviceSecure(false);
        assertEquals(false, call("isBiometricAvailable", null, null).result);
    }
}
