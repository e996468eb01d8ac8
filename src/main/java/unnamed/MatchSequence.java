package unnamed;

/** The successive matches that MatchFinder starts and MatchStepper continues, found lazily. */
public final class MatchSequence {
    public final MatchFinder finder;

    public MatchSequence(MatchFinder finder) {
        this.finder = finder;
    }
}
