/*
 * Wraps a fixed text that serves either as a constant tag or as a separator for join. Several
 * constants share the same text but are distinct objects. Token does not override equals, so
 * CMAC_TINK and EAX_TINK compare unequal even though both print as TINK.
 */
package unnamed;

import java.util.Iterator;

/**
 * A named text: a key variant (compared by identity) or a separator that joins items.
 */
public final class Token {
    public static final Token CMAC_TINK = new Token("TINK");
    public static final Token CMAC_CRUNCHY = new Token("CRUNCHY");
    public static final Token CMAC_LEGACY = new Token("LEGACY");
    public static final Token CMAC_NO_PREFIX = new Token("NO_PREFIX");
    public static final Token EAX_TINK = new Token("TINK");
    public static final Token EAX_CRUNCHY = new Token("CRUNCHY");
    public static final Token EAX_NO_PREFIX = new Token("NO_PREFIX");
    public static final Token GCM_TINK = new Token("TINK");
    public static final Token GCM_CRUNCHY = new Token("CRUNCHY");
    public static final Token GCM_NO_PREFIX = new Token("NO_PREFIX");
    public static final Token GCM_SIV_TINK = new Token("TINK");
    public static final Token GCM_SIV_CRUNCHY = new Token("CRUNCHY");
    public static final Token GCM_SIV_NO_PREFIX = new Token("NO_PREFIX");

    public final String text;

    public Token(String text) {
        this.text = text;
    }

    /** The items' strings with this text between them. */
    public String join(Iterable<?> items) {
        StringBuilder sb = new StringBuilder();
        // Text goes only between items: [a, b, c] with ", " gives "a, b, c", one item gives that
        // item alone, and none gives an empty string; a null item prints as null.
        for (Iterator<?> it = items.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(text);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return text;
    }
}
