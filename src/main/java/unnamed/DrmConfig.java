package unnamed;

import android.net.Uri;

import java.util.Map;
import java.util.UUID;

/** The DRM settings of a media item, fixed when built. */
public final class DrmConfig {
    public final UUID scheme;
    public final Uri licenseUri;
    public final Map<String, String> requestHeaders;
    public final byte[] keyResponse;

    public DrmConfig(DrmConfigBuilder builder) {
        this.scheme = builder.scheme;
        this.licenseUri = builder.licenseUri;
        this.requestHeaders = builder.requestHeaders;
        this.keyResponse = builder.keyResponse;
    }

    /** A builder holding these settings, as a media item keeps them. */
    public DrmConfigBuilder buildUpon() {
        DrmConfigBuilder builder = new DrmConfigBuilder();
        builder.scheme = scheme;
        builder.licenseUri = licenseUri;
        builder.requestHeaders = requestHeaders;
        builder.keyResponse = keyResponse;
        return builder;
    }
}
