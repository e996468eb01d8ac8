package unnamed;

import java.io.IOException;

/** A CodedSink ran out of space. */
public final class OutputFullException extends IOException {
    public OutputFullException(Throwable cause) {
        super("CodedOutputStream was writing to a flat byte array and ran out of space.", cause);
    }
}
