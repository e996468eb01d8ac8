package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

public class Base {
    /** Closes after a failure; a failure to close is added to it as suppressed. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }

    public static String readText(Reader reader) throws IOException {
        StringWriter text = new StringWriter();
        reader.transferTo(text);
        return text.toString();
    }
}
