package unnamed;

/**
 * The adaptive rule: a rendition fits when its bitrate is at most bandwidthFraction of the
 * bandwidth estimate. The second value (ms of buffer before switching up) has no buffer to wait on
 * here, where nothing is streamed after the manifest.
 */
public final class AdaptiveSelectionFactory {
    public final float bandwidthFraction;

    public AdaptiveSelectionFactory(float bandwidthFraction, int minDurationForQualityIncreaseMs) {
        this.bandwidthFraction = bandwidthFraction;
    }
}
