package unnamed;

import java.util.Locale;

public final class MimeTypes {
    /** The MIME type in lower case; null stays null. */
    public static String normalize(String mimeType) {
        return mimeType == null ? null : mimeType.toLowerCase(Locale.US);
    }
}
