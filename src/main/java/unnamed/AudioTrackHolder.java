package unnamed;

import android.media.AudioTrack;

/** Holds the audio track that the stream event callback (kind 10) is registered on. */
public final class AudioTrackHolder {
    public AudioTrack audioTrack;
}
