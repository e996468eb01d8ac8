package unnamed;

import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Fetches one URL and adds its body to results; a failed fetch adds nothing. */
public final class PlaylistFetcher implements Runnable {
    private final String url;
    private final Map headers;
    private final List results;

    public PlaylistFetcher(PlaybackController controller, String url, Map headers, List results) {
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
