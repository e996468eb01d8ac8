/*
 * Walks a list of track groups by index. listIterator(index) builds a new walker over the same
 * list from that index and leaves this walker's position as it was.
 */
package unnamed;

import java.util.List;

/** The player's track groups; listIterator(index) walks them from index on. */
public final class TrackListIterator {
    private final List<TracksGroup> groups;
    private int next;

    public TrackListIterator(List<TracksGroup> groups, int start) {
        this.groups = groups;
        this.next = start;
    }

    public TrackListIterator listIterator(int index) {
        return new TrackListIterator(groups, index);
    }

    public boolean hasNext() {
        return next < groups.size();
    }

    public Object next() {
        // Past the end, List.get throws, so callers check hasNext first.
        return groups.get(next++);
    }
}
