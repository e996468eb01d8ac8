package unnamed;

/** Told when a player view's controller is released for good. */
public interface PlaybackListener {
    void onReleased(PlaybackController controller);
}
