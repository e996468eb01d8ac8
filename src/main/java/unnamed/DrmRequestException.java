package unnamed;

import android.net.Uri;
import java.io.IOException;
import java.util.Map;

/** A licence or provisioning request that failed; the cause tells why. */
public final class DrmRequestException extends IOException {
    public DrmRequestException(DataSpec dataSpec, Uri uriAfterRedirects, Map responseHeaders, long bytesLoaded,
            Throwable cause) {
        super(cause);
    }
}
