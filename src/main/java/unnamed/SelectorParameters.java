package unnamed;

/** The limits a VideoTrackSelector chooses renditions within (see RenderConfig). */
public final class SelectorParameters extends RenderConfig {
    public SelectorParameters(RenderConfig config) {
        super(config);
    }
}
