package unnamed;

/** One entry of a MetadataBundle. */
public interface MetadataEntry {
}
