package unnamed;

import android.media.Spatializer;

/**
 * Both availability and enabled changes run the same callback. The new state values are not passed
 * on.
 */
public final class SpatializerCallback implements android.media.Spatializer.OnSpatializerStateChangedListener {
    public final Runnable callback;

    @Override
    public final void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {
       callback.run();
    }

    @Override
    public final void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
        callback.run();
    }

    public SpatializerCallback(Runnable callback) {
        this.callback = callback;
    }
}
