package unnamed;

import android.content.Context;

/** The renderers of this device (see RendererProvider). */
public final class DeviceRendererProvider extends RendererProvider {
    public DeviceRendererProvider(Context context) {
    }
}
