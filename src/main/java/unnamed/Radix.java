package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Character and list helpers. */
public class Radix {
    /** Java whitespace or a Unicode space character (such as no-break space). */
    public static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /** Each value in base 36, the radix of the shortest keys. */
    public static String[] toStringMaxRadix(int... values) {
        String[] keys = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            keys[i] = Integer.toString(values[i], Character.MAX_RADIX);
        }
        return keys;
    }

    /** The list's items mapped through the function. */
    public static List transform(List list, Function function) {
        ArrayList result = new ArrayList(list.size());
        for (Object item : list) {
            result.add(function.apply(item));
        }
        return result;
    }
}
