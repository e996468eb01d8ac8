package unnamed;

import java.util.Comparator;

/**
 * Orders the "videoTracks" heights tallest first, the order of a quality menu. The caller sorts
 * only when it replaces the TreeSet's ascending order, so this order is not the ascending one.
 */
public final class TrackComparator implements Comparator<Object> {
    public static final TrackComparator INSTANCE = new TrackComparator();

    @Override
    public int compare(Object a, Object b) {
        return Integer.compare((Integer) b, (Integer) a);
    }
}
