package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** DEFAULT is the charset text is read and written in when none is named: UTF-8. */
public final class TextCharsets {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset DEFAULT = UTF_8;
}
