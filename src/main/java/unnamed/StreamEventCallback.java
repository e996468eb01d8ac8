package unnamed;

import android.media.AudioTrack;

/** The offload stream events of the kind-10 plugin's track; none needs an answer here. */
public final class StreamEventCallback extends AudioTrack.StreamEventCallback {
    public StreamEventCallback(SecureStoragePlugin plugin) {
    }
}
