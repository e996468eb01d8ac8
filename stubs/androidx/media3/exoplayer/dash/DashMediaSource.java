// Stand-in for media3's DashMediaSource.Factory: the fields and the method load() uses, making the project's MediaSource with a manifest parser.
package androidx.media3.exoplayer.dash;

import unnamed.ManifestLoaderParser;
import unnamed.MediaItemBuilder;
import unnamed.MediaSource;
import unnamed.MediaSourceOptions;
import unnamed.RequestConfig;
import unnamed.LoadErrorPolicy;

public final class DashMediaSource {
    public static final class Factory {
        private final RequestConfig config;
        /** DRM options (none apply), load-error policy and manifest parser of the sources made. */
        public MediaSourceOptions drmOptions;
        public LoadErrorPolicy loadErrorHandlingPolicy;
        public ManifestLoaderParser manifestParser;

        public Factory(RequestConfig config) {
            this.config = config;
        }

        public MediaSource createMediaSource(MediaItemBuilder item) {
            return new MediaSource(config, item, loadErrorHandlingPolicy, manifestParser);
        }
    }
}
