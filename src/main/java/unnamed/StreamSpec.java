/*
 * Value object describing one stream: its URI, MIME type, optional DRM configuration, tracks,
 * subtitle entries and an offset in microseconds. Equality and hashing cover all six fields, so
 * instances can serve as map keys or be compared for change.
 */
package unnamed;

import android.net.Uri;

import java.util.List;
import java.util.Objects;

public final class StreamSpec {
    public final Uri uri;
    public final String mimeType;
    public final DrmConfig drmConfig;
    public final List tracks;
    public final ImmutableSeq entries;
    public final long offsetUs;

    static {
        Radix.toStringMaxRadix(0, 1, 2, 3, 4);
        Radix.toStringMaxRadix(5);
        Radix.toStringMaxRadix(6);
        Radix.toStringMaxRadix(7);
    }

    public StreamSpec(Uri uri, String mimeType, DrmConfig drmConfig, List tracks, ImmutableSeq entries, long offsetUs) {
        this.uri = uri;
        // Stored already normalized, so equals and hashCode compare normalized MIME types.
        this.mimeType = MimeTypes.normalize(mimeType);
        this.drmConfig = drmConfig;
        this.tracks = tracks;
        this.entries = entries;
        SeqBuilder builder = ImmutableSeq.builder();
        // Every element must be a SubtitleEntry; any other type fails the cast with ClassCastException.
        for (int i = 0; i < entries.size(); i++) {
            ((SubtitleEntry) entries.get(i)).getClass();
            builder.add(new SubtitleEntry());
        }
        builder.build();
        this.offsetUs = offsetUs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof StreamSpec) {
            StreamSpec streamSpec = (StreamSpec) obj;
            // Equal only when all six fields match; mimeType and drmConfig may be null, the other
            // references must not be.
            if (this.uri.equals(streamSpec.uri) && Objects.equals(this.mimeType, streamSpec.mimeType) && Objects.equals(this.drmConfig, streamSpec.drmConfig) && this.tracks.equals(streamSpec.tracks) && this.entries.equals(streamSpec.entries) && this.offsetUs == streamSpec.offsetUs) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds fields in the same order equals checks them, so equal specs hash equal. Null
        // mimeType or drmConfig contributes 0, and 961 is 31 squared. The last step runs in long
        // arithmetic so offsetUs adds at full width before truncating to int. With every hash 0
        // and offsetUs 5, the result is 5.
        int hashCode = this.uri.hashCode() * 31;
        hashCode = (hashCode + (this.mimeType == null ? 0 : this.mimeType.hashCode())) * 31;
        hashCode = (hashCode + (this.drmConfig != null ? this.drmConfig.hashCode() : 0)) * 961;
        hashCode = (this.tracks.hashCode() + hashCode) * 961;
        return (int) ((this.entries.hashCode() + hashCode) * 31 * 31L + this.offsetUs);
    }
}
