package unnamed;

/** The sample a metadata table comes in: its time and its subsample offset. */
public final class MetadataInput {
    public long timeUs;
    public long subsampleOffsetUs;
}
