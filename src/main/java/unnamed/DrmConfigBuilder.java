package unnamed;

import android.net.Uri;

import java.util.Map;
import java.util.UUID;

/**
 * The DRM settings of a media item being built: scheme, licence URL, licence request headers, and a
 * licence answer already in hand (keyResponse), which then stands for the licence request.
 */
public final class DrmConfigBuilder {
    public UUID scheme;
    public Uri licenseUri;
    public Map<String, String> requestHeaders;
    public byte[] keyResponse;
}
