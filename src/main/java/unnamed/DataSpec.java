/*
 * Immutable description of one read: URI, HTTP method and body, request headers, byte position and
 * length, key and flags, each stored exactly as passed to the constructor.
 */
package unnamed;

import android.net.Uri;
import java.util.Map;

/** What to read: httpMethod 1 is GET, 2 is POST. */
public final class DataSpec {
    public final Uri uri;
    public final int httpMethod;
    public final byte[] httpBody;
    public final Map<String, String> httpRequestHeaders;
    public final long position;
    public final long length;
    public final String key;
    public final int flags;

    /**
     * No argument is checked or copied; the body array and headers map are kept by reference.
     */
    public DataSpec(Uri uri, int httpMethod, byte[] httpBody, Map httpRequestHeaders, long position, long length,
            String key, int flags) {
        this.uri = uri;
        this.httpMethod = httpMethod;
        this.httpBody = httpBody;
        this.httpRequestHeaders = httpRequestHeaders;
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }
}
