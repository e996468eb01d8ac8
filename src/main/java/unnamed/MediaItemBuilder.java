package unnamed;

import android.net.Uri;

/**
 * A media item: its URI, its MIME type when known (application/dash+xml), its DRM settings. The
 * builder is its own item; load() makes a new one for each item.
 */
public final class MediaItemBuilder {
    public Uri uri;
    public String mimeType;
    public DrmConfigBuilder drmConfig;

    public MediaItemBuilder build() {
        return this;
    }
}
