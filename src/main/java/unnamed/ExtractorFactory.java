package unnamed;

import android.net.Uri;

import java.util.Map;

/** Makes the extractors to try, in order, for a stream. */
public interface ExtractorFactory {
    Extractor[] createExtractors(Uri uri, Map headers);
}
