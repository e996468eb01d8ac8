package unnamed;

import java.io.IOException;

/** A byte stream an extractor reads and peeks at; positions count from the start of the stream. */
public interface ExtractorInput {
    /** Reads up to length bytes; -1 at end of input. */
    int read(byte[] target, int offset, int length) throws IOException;

    /**
     * Reads exactly length bytes. Returns false when the input ends before the first byte and
     * allowEndOfInput is set; ending part-way throws EOFException.
     */
    boolean tryReadFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    void readFully(byte[] target, int offset, int length) throws IOException;

    void skipFully(int length) throws IOException;

    /** Like tryReadFully, but leaves the read position where it is and advances the peek position. */
    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    long getPosition();
}
