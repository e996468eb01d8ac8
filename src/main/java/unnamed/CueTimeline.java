package unnamed;

import java.util.List;

/** Timed cues, such as subtitles, with the times at which they change. */
public interface CueTimeline {
    /** The cues shown at timeUs. */
    List getCues(long timeUs);

    /** The index of the first change time after timeUs, or -1 when there is none. */
    int getNextEventTimeIndex(long timeUs);

    /** The change time at the index, in microseconds. */
    long getEventTime(int index);
}
