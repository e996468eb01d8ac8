package unnamed;

import java.util.List;

/** No extractor could read the stream. */
public final class UnrecognizedFormatException extends MediaParseException {
    /** What each extractor reported when its sniff failed. */
    public final List sniffFailureDetails;

    public UnrecognizedFormatException(String message, List sniffFailureDetails) {
        super(message, null);
        this.sniffFailureDetails = sniffFailureDetails;
    }
}
