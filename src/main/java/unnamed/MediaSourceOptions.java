package unnamed;

/**
 * The DRM session options load() sets: the load-error policy and the log of the DRM steps (kind 24;
 * Logger.log itself is static). The sources ask for a licence once, so none of them applies.
 */
public final class MediaSourceOptions {
    public LoadErrorPolicy loadErrorPolicy;
    public Logger logger;
}
