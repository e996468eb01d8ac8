package unnamed;

import android.content.Context;

import java.util.function.Supplier;

/** Builds a VideoPlayer from its renderers, the handler it reports on, a track selector and a bandwidth meter. */
public final class PlayerBuilder {
    final Supplier<Object> renderers;
    final Supplier<Object> handler;
    VideoTrackSelector trackSelector;
    public Supplier<Object> bandwidthMeterSupplier;
    public boolean buildCalled;

    public PlayerBuilder(Context context, Supplier<Object> renderers, Supplier<Object> handler) {
        this.renderers = renderers;
        this.handler = handler;
    }

    public void setTrackSelector(VideoTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public VideoPlayer build() {
        Checks.checkArgument(!buildCalled);
        buildCalled = true;
        return new VideoPlayer(this);
    }
}
