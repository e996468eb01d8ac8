/*
 * Bundles a player's setup inputs: public mutable fields for analytics, callbacks, media source,
 * track picker and an enabled flag, plus a context and defaults that never change after
 * construction.
 */
package unnamed;

import android.content.Context;

public final class PlayerConfig {
    public PlaybackAnalytics analyticsCollector;
    public boolean enabled;
    public SecureStoragePlugin callbacks;
    public MediaInput mediaSource;
    public TrackPicker trackSelector;
    public final Context context;
    public final Defaults defaults;

    public PlayerConfig(Context context) {
        this.context = context;
        // Fixed at construction from Defaults.INSTANCE.
        this.defaults = Defaults.INSTANCE;
    }
}
