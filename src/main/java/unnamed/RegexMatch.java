package unnamed;

import java.util.regex.Matcher;

/** One regex match; its matcher is not reused for later matches. */
public final class RegexMatch {
    public final Matcher matcher;
    public final String input;

    public RegexMatch(Matcher matcher, String input) {
        this.matcher = matcher;
        this.input = input;
    }

    public GroupValues groupValues() {
        return new GroupValues(matcher);
    }
}
