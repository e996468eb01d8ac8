package unnamed;

import android.view.View;

/** A platform view: the view the engine embeds, released when the Dart side disposes of it. */
public interface Playback {
    View getView();

    void release();
}
