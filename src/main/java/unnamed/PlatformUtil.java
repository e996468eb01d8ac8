package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Makes Handlers; an instance is the clock of a DeviceSessionTracker. */
public final class PlatformUtil {
    /** A Handler on the current thread's Looper, else the main Looper. */
    public static Handler createHandler(Handler.Callback callback) {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper(), callback);
    }

    public HandlerWrapper createHandler(Looper looper, Handler.Callback callback) {
        return new HandlerWrapper(new Handler(looper, callback));
    }
}
