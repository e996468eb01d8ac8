package unnamed;

import android.content.SharedPreferences;

/** A biometric cipher migration under way (SecureStoragePlugin kind 24). */
public final class MigrationState {
    public SecureStorage storage;
    /** The data file the values are sealed into. */
    public SharedPreferences target;
    public ChannelHolder callback;
}
