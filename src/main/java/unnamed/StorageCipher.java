package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * The value cipher: AES-GCM under a 16-byte app key, each value as a 12-byte IV then the sealed
 * bytes. In its factory role (made with oaep and options) it makes key ciphers and value ciphers.
 */
public final class StorageCipher {
    /** The app key's preference name in the key preferences. */
    public static final String KEY_NAME = "BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Key key;
    private final boolean oaep;
    private final StorageOptions options;

    public StorageCipher(Key key) {
        this.key = key;
        oaep = false;
        options = null;
    }

    /** Factory: key ciphers wrap with RSA OAEP when oaep is set, else RSA PKCS#1. */
    public StorageCipher(boolean oaep, StorageOptions options) {
        key = null;
        this.oaep = oaep;
        this.options = options;
    }

    /**
     * The app key kept wrapped in keyPreferences under KEY_NAME; when there is none, a new key is
     * made and kept there. A key that no longer unwraps is an error.
     */
    public StorageCipher(SharedPreferences keyPreferences, KeyCipher keyCipher) throws Exception {
        this(appKey(keyPreferences, keyCipher));
    }

    private static Key appKey(SharedPreferences keyPreferences, KeyCipher keyCipher) throws Exception {
        String wrapped = keyPreferences.getString(KEY_NAME, null);
        if (wrapped != null) {
            return keyCipher.unwrapKey(Base64.decode(wrapped, Base64.DEFAULT));
        }
        Key key = new SecretKeySpec(randomBytes(16), "AES");
        keyPreferences.edit().putString(KEY_NAME, Base64.encodeToString(keyCipher.wrapKey(key), Base64.DEFAULT)).commit();
        return key;
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private byte[] encrypt(byte[] input) throws Exception {
        byte[] iv = randomBytes(12);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(input);
        byte[] output = Arrays.copyOf(iv, 12 + sealed.length);
        System.arraycopy(sealed, 0, output, 12, sealed.length);
        return output;
    }

    public byte[] decrypt(byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, input, 0, 12));
        return cipher.doFinal(input, 12, input.length - 12);
    }

    /** The value sealed, as Base64 text. */
    public String seal(String value) throws Exception {
        return Base64.encodeToString(encrypt(value.getBytes(SecureStorage.CHARSET)), Base64.DEFAULT);
    }

    /** The value of seal's text. */
    public String open(String sealed) throws Exception {
        return new String(decrypt(Base64.decode(sealed, Base64.DEFAULT)), SecureStorage.CHARSET);
    }

    /** The RSA key cipher of the options' key alias. */
    public KeyCipher createKeyCipher(Context context, StorageOptions options) throws Exception {
        if (!oaep) {
            return new SecureStoragePlugin(context, options);
        }
        return new SecureStoragePlugin(context, options) {
            @Override
            public Cipher getRsaCipher() throws NoSuchAlgorithmException, NoSuchProviderException,
                    NoSuchPaddingException {
                return Cipher.getInstance("RSA/ECB/OAEPPadding", "AndroidKeyStoreBCWorkaround");
            }

            @Override
            public AlgorithmParameterSpec getSpec() {
                return new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
            }
        };
    }

    /**
     * A value cipher under a new app key, which the given (authenticated, encrypting) cipher seals
     * into the options' key preferences, as the biometric relocation (kind 23) keeps it.
     */
    public StorageCipher createWithCipher(Context context, Cipher cipher) throws Exception {
        byte[] appKey = randomBytes(16);
        context.getSharedPreferences(options.getKeyPreferencesName(), Context.MODE_PRIVATE).edit()
                .putString(KEY_NAME, Base64.encodeToString(cipher.doFinal(appKey), Base64.DEFAULT)).commit();
        return new StorageCipher(new SecretKeySpec(appKey, "AES"));
    }
}
