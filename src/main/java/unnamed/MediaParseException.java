package unnamed;

import java.io.IOException;

/** Input that a parser cannot read. */
public class MediaParseException extends IOException {
    public MediaParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
