package unnamed;

/**
 * The DRM session options of a source: licence requests that fail on the network are retried as
 * selector allows; logger is the log of the DRM steps (kind 24; Logger.log itself is static).
 */
public final class MediaSourceOptions {
    public TrackSelector2 selector;
    public Logger logger;
}
