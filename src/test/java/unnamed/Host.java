package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanterix.MainActivity;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.KeyStoreDevice;
import standin.StandInServer;

/** Host side of the stand-ins: server and key store, then MainActivity whose Dart side runs the main looper. */
public final class Host {
    public static ActivityController<MainActivity> start() throws Exception {
        StandInServer.start();
        KeyStoreDevice.install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().dart.pump = () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            LockSupport.parkNanos(10_000_000L);
        };
        return controller;
    }
}
