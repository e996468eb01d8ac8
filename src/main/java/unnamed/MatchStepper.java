package unnamed;

/** Steps from one match to the next one after it, on a fresh matcher. */
public final class MatchStepper {
    public static final MatchStepper INSTANCE = new MatchStepper();

    public RegexMatch next(RegexMatch match) {
        return LibSupport.findMatch(match.matcher.pattern().matcher(match.input), match.matcher.end(), match.input);
    }
}
