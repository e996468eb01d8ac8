package unnamed;

/** Metadata entries of a track or a sample. */
public final class MetadataBundle {
    public final MetadataEntry[] entries;

    public MetadataBundle(MetadataEntry[] entries) {
        this.entries = entries;
    }
}
