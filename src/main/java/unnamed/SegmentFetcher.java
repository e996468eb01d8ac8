/*
 * Downloads a whole segment into memory through a fresh data source from the helper's factory.
 */
package unnamed;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;

/** GETs a segment through the helper's RequestConfig, so with the request's user agent and headers. */
public final class SegmentFetcher {
    private final ManifestAndTrackHelper helper;

    public SegmentFetcher(int kind, ManifestAndTrackHelper helper) {
        this.helper = helper;
    }

    public byte[] fetch(URI uri) throws IOException {
        // A new reader is made for each fetch; readAll closes it whether or not the read succeeds.
        DataReader reader = ((DataSourceFactory) helper.delegate).createDataSource();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Uses method 1 with a null body and no extra headers, so no body is sent.
        RequestHelpers.readAll(reader, new DataSpec(Uri.parse(uri.toString()), 1, null, Collections.emptyMap(), 0L, -1L, null, 0), body);
        return body.toByteArray();
    }
}
