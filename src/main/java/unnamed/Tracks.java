/*
 * Splits a timeline's formats into track groups by mime type. Video formats form a type 2 group
 * and audio formats a type 1 group; formats of any other type are dropped. A group is made only
 * when it has at least one format, so an audio-only timeline yields a single group.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A player's state for a timeline: the timeline and its track groups (video 2, audio 1). */
public final class Tracks {
    public final MediaTimeline timeline;
    public final TrackListIterator groups;

    public Tracks(MediaTimeline timeline) {
        this.timeline = timeline;
        List<TrackFormat> video = new ArrayList<>();
        List<TrackFormat> audio = new ArrayList<>();
        for (TrackFormat format : timeline.formats) {
            if (format.isVideo()) {
                video.add(format);
            } else if (format.isAudio()) {
                audio.add(format);
            }
        }
        // Video is added before audio, so a walk from index 0 meets the video group first.
        List<TracksGroup> trackGroups = new ArrayList<>();
        if (!video.isEmpty()) {
            trackGroups.add(new TracksGroup(2, video.toArray(new TrackFormat[0])));
        }
        if (!audio.isEmpty()) {
            trackGroups.add(new TracksGroup(1, audio.toArray(new TrackFormat[0])));
        }
        this.groups = new TrackListIterator(trackGroups, 0);
    }
}
