package unnamed;

/** Entry names in a storage's data file: its file name, "_", then the caller's key. */
public final class KeyNames {
    private KeyNames() {
    }

    public static String fromCall(SecureStorage storage, ChannelCall call) {
        return prefix(storage.options.getSharedPreferencesName()) + call.argument("key");
    }

    static String prefix(String preferencesName) {
        return preferencesName + "_";
    }
}
