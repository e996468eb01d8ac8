package unnamed;

import java.io.IOException;
import java.util.List;

/** Reads a container format from an ExtractorInput into an ExtractorOutput. */
public interface Extractor {
    /** Peeks at the input and says whether this extractor reads it; the read position is kept. */
    boolean sniff(ExtractorInput input) throws IOException;

    void init(ExtractorOutput output);

    /**
     * Reads some of the input: 0 to go on, 1 when the caller must reopen the input at
     * positionHolder.position, -1 at the end.
     */
    int read(ExtractorInput input, PositionHolder positionHolder) throws IOException;

    void seek(long position, long timeUs);

    void release();

    /** Why the last sniff failed; none by default. */
    default List getSniffFailureDetails() {
        return ImmutableSeq.EMPTY;
    }
}
