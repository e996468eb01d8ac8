package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * A splice command with two times. kind 2, time signal: time is the splice PTS and adjustedTime
 * the playback position in microseconds; kind 1, splice insert: the same, with its components;
 * kind 0, private command: time is the identifier and adjustedTime the PTS adjustment.
 */
public final class TimedSpliceCommand extends SpliceCommandBase {
    public final int kind;
    public final long time;
    public final long adjustedTime;
    public final List components;

    public TimedSpliceCommand(int kind, long time, long adjustedTime) {
        this.kind = kind;
        this.time = time;
        this.adjustedTime = adjustedTime;
        this.components = Collections.EMPTY_LIST;
    }

    public TimedSpliceCommand(long time, long adjustedTime, List components) {
        this.kind = 1;
        this.time = time;
        this.adjustedTime = adjustedTime;
        this.components = Collections.unmodifiableList(components);
    }

    /**
     * A splice_time(): with time_specified_flag, the 33-bit PTS plus ptsAdjustment, modulo 2^33;
     * else VideoPlayer.TIME_UNSET.
     */
    public static long parseSpliceTime(long ptsAdjustment, ParsableBytes reader) {
        long first = reader.readUnsignedByte();
        if ((first & 0x80) == 0) {
            return VideoPlayer.TIME_UNSET;
        }
        return ((first & 1) << 32 | reader.readUnsignedInt()) + ptsAdjustment & 0x1FFFFFFFFL;
    }
}
