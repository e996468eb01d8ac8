package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Map;

/**
 * The bandwidth estimate: the initial estimate for the device's network type (2 Wi-Fi, 7 Ethernet,
 * 0 unknown), from the map given, which holds each of those types.
 */
public final class BitrateEstimator {
    private final Context context;
    private final Map<Integer, Long> initialBitrates;

    public BitrateEstimator(Context context, Map initialBitrates) {
        this.context = context;
        this.initialBitrates = initialBitrates;
    }

    public long getBitrateEstimate() {
        int networkType = 0;
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            networkType = info.getType() == ConnectivityManager.TYPE_WIFI ? 2
                    : info.getType() == ConnectivityManager.TYPE_ETHERNET ? 7 : 0;
        }
        return initialBitrates.get(networkType);
    }
}
