/*
 * Accumulates items in an ArrayList and freezes them into an ImmutableSeq; add and addAll return
 * the builder for chaining.
 */
package unnamed;

import java.util.ArrayList;

/** Collects items for an ImmutableSeq. */
public final class SeqBuilder {
    public final ArrayList items;

    public SeqBuilder(int expectedSize) {
        items = new ArrayList(expectedSize);
    }

    public SeqBuilder add(Object item) {
        items.add(item);
        return this;
    }

    public SeqBuilder addAll(Iterable source) {
        for (Object item : source) {
            items.add(item);
        }
        return this;
    }

    public ImmutableSeq build() {
        // An empty builder yields the shared EMPTY instance instead of a new sequence.
        return items.isEmpty() ? ImmutableSeq.EMPTY : new ImmutableSeq(items.toArray());
    }
}
