package unnamed;

/** The format of a track as an extractor finds it, and what the track is called. */
public class FormatBuilder {
    public String mimeType;
    public MetadataBundle metadata;
    public String label;
    public String language;
    /** Role bits: 2 alternate, 4 supplementary, 8 commentary, 64 or 1024 captions. */
    public int roleFlags;
}
