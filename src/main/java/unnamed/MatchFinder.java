package unnamed;

/** Finds the first match of a sequence of matches. */
public final class MatchFinder {
    public final TagPattern tagPattern;
    public final String input;

    public MatchFinder(TagPattern tagPattern, String input) {
        this.tagPattern = tagPattern;
        this.input = input;
    }

    public RegexMatch first() {
        return LibSupport.findMatch(tagPattern.pattern.matcher(input), 0, input);
    }
}
