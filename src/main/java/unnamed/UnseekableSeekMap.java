package unnamed;

/** A seek map of a stream that can only be read from startPosition on. */
public final class UnseekableSeekMap {
    public final long durationUs;
    public long startPosition;

    public UnseekableSeekMap(long durationUs) {
        this.durationUs = durationUs;
    }
}
