package unnamed;

/** Receives a VideoPlayer's events, on the main thread. */
public interface PlayerListener {
    /** State, size, formats or tracks changed; flag 2 of event is set when the tracks changed. */
    void onVideoStateChanged(VideoPlayer player, EventFlags event);

    void onPlayerError(PlayerError error);

    void onFirstFrameRendered();
}
