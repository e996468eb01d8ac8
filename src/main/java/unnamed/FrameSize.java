package unnamed;

/** The size of the video as shown; 0 by 0 before a frame is rendered. */
public final class FrameSize {
    public static final FrameSize UNKNOWN = new FrameSize(0, 0);

    public final Integer width;
    public final Integer height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
