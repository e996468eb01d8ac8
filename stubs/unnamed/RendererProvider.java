// Stands in for the device's video decoders and renderers: nothing is decoded.
package unnamed;

/**
 * The decoders and renderers of a player. A frame counts as rendered once a video rendition is
 * chosen and an output view is attached; the settings below are kept for the decoders there are
 * none of here.
 */
public class RendererProvider {
    public boolean decoderFallback;
    public PlayerCallHandler listener;

    /** Whether the first frame of video can be shown: a video rendition and somewhere to show it. */
    public boolean canRender(TrackFormat video, Object output) {
        return video != null && output != null;
    }
}
