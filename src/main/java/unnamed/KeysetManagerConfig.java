package unnamed;

/** What a keyset manager is built from: a Context, the keyset name, the preference file name (null for the default preferences) and a KeysetEditor. */
public final class KeysetManagerConfig {
    public Object context;
    public Object keysetName;
    public Object prefFileName;
    public Object keysetEditor;
}
