package unnamed;

/** One track of an extractor's output. */
public interface TrackOutput {
    void format(FormatBuilder format);
}
