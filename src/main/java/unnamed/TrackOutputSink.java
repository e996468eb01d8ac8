package unnamed;

/** The output that the extractor chooser (loadExtractor) hands to its extractor; one thing with ExtractorOutput. */
public interface TrackOutputSink extends ExtractorOutput {
}
