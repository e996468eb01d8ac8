package unnamed;

/**
 * Maps stream timestamps to playback times: the first adjusted sample lands on
 * firstSampleTimestampUs and later ones keep their distance from it. 90 kHz PTS values wrap at
 * 2^33; each is taken in the wrap closest to the last timestamp seen.
 */
public final class TimestampShifter {
    public static final long MAX_PTS_PLUS_ONE = 0x200000000L;

    public final long firstSampleTimestampUs;
    public long timestampOffsetUs = VideoPlayer.TIME_UNSET;
    public long lastUnadjustedTimestampUs = VideoPlayer.TIME_UNSET;

    public TimestampShifter(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
    }

    public synchronized long adjustSampleTimestamp(long timeUs) {
        if (timeUs == VideoPlayer.TIME_UNSET) {
            return VideoPlayer.TIME_UNSET;
        }
        if (timestampOffsetUs == VideoPlayer.TIME_UNSET) {
            timestampOffsetUs = firstSampleTimestampUs - timeUs;
        }
        lastUnadjustedTimestampUs = timeUs;
        return timeUs + timestampOffsetUs;
    }

    public synchronized long adjustTsTimestamp(long pts90Khz) {
        if (pts90Khz == VideoPlayer.TIME_UNSET) {
            return VideoPlayer.TIME_UNSET;
        }
        if (lastUnadjustedTimestampUs != VideoPlayer.TIME_UNSET) {
            long lastPts = lastUnadjustedTimestampUs * 90000 / 1000000;
            long closestWrapCount = (lastPts + MAX_PTS_PLUS_ONE / 2) / MAX_PTS_PLUS_ONE;
            long below = pts90Khz + MAX_PTS_PLUS_ONE * (closestWrapCount - 1);
            long above = pts90Khz + MAX_PTS_PLUS_ONE * closestWrapCount;
            pts90Khz = Math.abs(below - lastPts) < Math.abs(above - lastPts) ? below : above;
        }
        return adjustSampleTimestamp(pts90Khz * 1000000 / 90000);
    }
}
