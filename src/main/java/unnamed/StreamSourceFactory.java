package unnamed;

/** Makes the sources of media items that load with a RequestConfig and a load-error policy. */
public final class StreamSourceFactory {
    private final RequestConfig config;
    private LoadErrorPolicy loadErrorPolicy;

    public StreamSourceFactory(RequestConfig config) {
        this.config = config;
    }

    public void setLoadErrorPolicy(LoadErrorPolicy loadErrorPolicy) {
        this.loadErrorPolicy = loadErrorPolicy;
    }

    /** The DRM session options: none apply, the licence being asked for once. */
    public void setOptions(MediaSourceOptions options) {
    }

    public MediaSource createMediaSource(MediaItemBuilder item) {
        return new MediaSource(config, item, loadErrorPolicy, null);
    }
}
