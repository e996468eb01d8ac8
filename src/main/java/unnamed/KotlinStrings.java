package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Text helpers with Kotlin's rules for whitespace (Radix.isWhitespace). */
public class KotlinStrings {
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Radix.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Radix.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Radix.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    /** The first count characters, or the whole text when shorter. */
    public static String take(String text, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("Requested character count " + count + " is less than zero.");
        }
        return text.substring(0, Math.min(count, text.length()));
    }

    /** Pieces of size characters; the last one may be shorter. */
    public static List<String> chunked(CharSequence text, int size) {
        List<String> chunks = new ArrayList<>();
        for (int i = 0; i < text.length(); i += size) {
            chunks.add(text.subSequence(i, Math.min(i + size, text.length())).toString());
        }
        return chunks;
    }
}
