package unnamed;

import java.io.IOException;

/** The body of a loaded manifest, read like a DataReader: -1 at the end. */
public interface SourceStream {
    int read(byte[] buffer, int offset, int length) throws IOException;
}
