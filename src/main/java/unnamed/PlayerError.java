package unnamed;

/** A playback failure; errorCode is one of the codes PlayerStateReporter names (2001, 3002, 6004, ...). */
public final class PlayerError extends Exception {
    public final int errorCode;

    public PlayerError(int errorCode, Throwable cause) {
        super("Playback error " + errorCode, cause);
        this.errorCode = errorCode;
    }
}
