package unnamed;

import android.util.Log;

import java.io.File;

/** Logging (tag "Lanterix") and the failures callers raise; an instance is a logger of some kind. */
public final class Logger {
    public final int kind;

    public Logger(int kind) {
        this.kind = kind;
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failFor(File file, String message) {
        throw new IllegalArgumentException(message + file);
    }

    public static void log(String message) {
        Log.w("Lanterix", message);
    }

    /** Ends an index-out-of-bounds message with the input length and throws it. */
    public static void reportBounds(int length, StringBuilder message) {
        throw new IndexOutOfBoundsException(message.append(length).toString());
    }
}
