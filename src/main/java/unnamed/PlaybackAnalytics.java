package unnamed;

/** PlayerConfig's analytics collector. */
public interface PlaybackAnalytics {
}
