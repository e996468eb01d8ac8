package unnamed;

import java.util.function.IntConsumer;

/** Tells the kind-18 plugin's tracker the context's new device id. */
public final class DeviceIdListener implements IntConsumer {
    private final SecureStoragePlugin plugin;

    public DeviceIdListener(SecureStoragePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void accept(int deviceId) {
        ((DeviceSessionTracker) plugin.keyPair).deviceId = deviceId;
    }
}
