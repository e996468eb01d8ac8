// Stands in for this device's video decoders and renderers (see RendererProvider): nothing is decoded.
package unnamed;

import android.content.Context;

/** The renderers of this device (see RendererProvider). */
public final class DeviceRendererProvider extends RendererProvider {
    public DeviceRendererProvider(Context context) {
    }
}
