package unnamed;

import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Fetches one initialization segment URL and adds its body to results; a failed fetch adds nothing. */
public final class InitSegmentFetcher implements Runnable {
    private final String url;
    private final Map headers;
    private final List results;

    public InitSegmentFetcher(PlaybackController controller, String url, Map headers, List results) {
        this.url = url;
        this.headers = headers;
        this.results = results;
    }

    @Override
    public void run() {
        try {
            results.add(PlaybackController.fetchWithRedirects(url, headers).body);
        } catch (IOException e) {
            Log.w("PlaylistFetcher", "Could not fetch " + url, e);
        }
    }
}
