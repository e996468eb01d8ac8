package unnamed;

import java.util.regex.Matcher;

/** Kotlin library helpers; closeFinally and readText are inherited from Base. */
public final class LibSupport extends Base {
    /** The next match at or after from, or null (Kotlin's Regex.find). */
    public static RegexMatch findMatch(Matcher matcher, int from, String input) {
        return matcher.find(from) ? new RegexMatch(matcher, input) : null;
    }
}
