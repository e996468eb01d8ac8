package unnamed;

/**
 * Limits of the video rendition choice, being set up; SelectorParameters is the fixed form. Without
 * a source, nothing is limited.
 */
public class RenderConfig {
    public int maxVideoWidth = Integer.MAX_VALUE;
    public int maxVideoHeight = Integer.MAX_VALUE;
    /** The height asked for when a cap is set; the choice reads the cap, maxVideoHeight. */
    public int targetVideoHeight = Integer.MAX_VALUE;
    /** The viewport does not limit the choice here: the player fills the screen it is given. */
    public int viewportWidth = Integer.MAX_VALUE;
    public int viewportHeight = Integer.MAX_VALUE;
    public boolean viewportOrientationMayChange = true;
    public boolean forceLowestBitrate;

    public RenderConfig(RenderConfig from) {
        if (from != null) {
            maxVideoWidth = from.maxVideoWidth;
            maxVideoHeight = from.maxVideoHeight;
            targetVideoHeight = from.targetVideoHeight;
            viewportWidth = from.viewportWidth;
            viewportHeight = from.viewportHeight;
            viewportOrientationMayChange = from.viewportOrientationMayChange;
            forceLowestBitrate = from.forceLowestBitrate;
        }
    }
}
