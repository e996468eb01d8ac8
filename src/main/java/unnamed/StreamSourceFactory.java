package unnamed;

/** Makes the sources of media items that load with a RequestConfig, a policy and DRM options. */
public final class StreamSourceFactory {
    private final RequestConfig config;
    private TrackSelector2 selector;
    private MediaSourceOptions options;

    public StreamSourceFactory(RequestConfig config) {
        this.config = config;
    }

    public void setSelector(TrackSelector2 selector) {
        this.selector = selector;
    }

    public void setOptions(MediaSourceOptions options) {
        this.options = options;
    }

    public MediaSource2 createMediaSource(MediaItemBuilder item) {
        return new MediaSource2(config, item, selector, options, null);
    }
}
