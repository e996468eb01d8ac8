package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/** The platform view showing a player: the player's output while attached. */
public final class PlayerViewImpl extends FrameLayout {
    private VideoPlayer player;
    /** Playback controls are drawn by the Flutter side, so this view draws none; only the setting is kept. */
    public boolean useController = true;

    public PlayerViewImpl(Context context) {
        super(context);
    }

    public void setPlayer(VideoPlayer player) {
        if (this.player != null) {
            this.player.setOutput(null);
        }
        this.player = player;
        if (player != null) {
            player.setOutput(this);
        }
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }
}
