package unnamed;

/** An SCTE-35 splice command. */
public abstract class SpliceCommandBase implements MetadataEntry {
}
