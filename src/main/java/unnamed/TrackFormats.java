package unnamed;

public final class TrackFormats {
    /** Gives the track its format. */
    public static void apply(FormatBuilder format, TrackOutput track) {
        track.format(format);
    }
}
