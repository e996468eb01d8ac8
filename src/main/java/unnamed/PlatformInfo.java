package unnamed;

import android.os.Build;

public final class PlatformInfo {
    /** The device, model, maker and API level, as logs name the device. */
    public static final String SUMMARY =
            Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;
}
