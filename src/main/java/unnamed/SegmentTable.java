package unnamed;

/** Segments of a stream: each one's size in bytes, offset, duration and start time. */
public final class SegmentTable {
    public final int[] sizes;
    public final long[] offsets;
    public final long[] durations;
    public final long[] times;

    public SegmentTable(int[] sizes, long[] offsets, long[] durations, long[] times) {
        this.sizes = sizes;
        this.offsets = offsets;
        this.durations = durations;
        this.times = times;
    }
}
