package unnamed;

import android.os.Handler;

/** A Handler as the clock (PlatformUtil) hands it out. */
public final class HandlerWrapper {
    public final Handler handler;

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }
}
