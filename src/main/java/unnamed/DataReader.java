package unnamed;

import android.net.Uri;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/** A source of bytes opened for a DataSpec; read returns -1 at the end. */
public interface DataReader {
    long open(DataSpec spec) throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    Uri getUri();

    Map<String, List<String>> getResponseHeaders();

    void close() throws IOException;
}
