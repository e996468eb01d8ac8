package unnamed;

/** A group of renditions of one type (2 video, 1 audio) in the player's current tracks. */
public final class TrackSample {
    public final Group mediaTrackGroup;
    public final int length;

    public TrackSample(int type, TrackFormat[] formats) {
        this.mediaTrackGroup = new Group(type, formats);
        this.length = formats.length;
    }

    public static final class Group {
        public final int type;
        public final TrackFormat[] formats;

        Group(int type, TrackFormat[] formats) {
            this.type = type;
            this.formats = formats;
        }
    }
}
