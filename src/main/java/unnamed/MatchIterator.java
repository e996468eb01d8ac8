package unnamed;

import java.util.NoSuchElementException;

/** Finds each match only when hasNext asks for it. */
public final class MatchIterator {
    private final MatchSequence sequence;
    private RegexMatch current;
    // 0 nothing found yet, 1 current is the next item, 2 current was handed out
    private int state;

    public MatchIterator(MatchSequence sequence) {
        this.sequence = sequence;
    }

    public boolean hasNext() {
        if (state != 1) {
            current = state == 0 ? sequence.finder.first() : MatchStepper.INSTANCE.next(current);
            state = 1;
        }
        return current != null;
    }

    public RegexMatch next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        state = 2;
        return current;
    }
}
