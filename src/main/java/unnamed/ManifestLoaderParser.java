package unnamed;

import android.net.Uri;

/** Reads a manifest from the stream of its loaded body; the result is a MediaTimeline. */
public interface ManifestLoaderParser {
    Object fetchArchiveManifest(Uri uri, SourceStream stream);
}
