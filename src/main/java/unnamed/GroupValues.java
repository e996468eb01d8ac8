package unnamed;

import java.util.regex.Matcher;

public final class GroupValues {
    public final Matcher matcher;

    public GroupValues(Matcher matcher) {
        this.matcher = matcher;
    }

    public String get(int group) {
        return matcher.group(group);
    }
}
