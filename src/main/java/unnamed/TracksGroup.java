package unnamed;

/** A group of renditions of one type (2 video, 1 audio) in the player's current tracks. */
public final class TracksGroup {
    public final TrackGroup mediaTrackGroup;
    public final int length;

    public TracksGroup(int type, TrackFormat[] formats) {
        this.mediaTrackGroup = new TrackGroup(type, formats);
        this.length = formats.length;
    }

    public static final class TrackGroup {
        public final int type;
        public final TrackFormat[] formats;

        TrackGroup(int type, TrackFormat[] formats) {
            this.type = type;
            this.formats = formats;
        }
    }
}
