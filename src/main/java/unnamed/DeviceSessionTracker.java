package unnamed;

import android.os.Looper;

/** Follows the id of the device (e.g. a virtual device) the app's context runs on, on its looper. */
public final class DeviceSessionTracker {
    public PlatformUtil clock;
    public Looper looper;
    public int deviceId;
}
