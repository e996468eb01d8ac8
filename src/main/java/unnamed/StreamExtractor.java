package unnamed;

/** The extractor type that the extractor chooser (loadExtractor) works with; one thing with Extractor. */
public interface StreamExtractor extends Extractor {
}
