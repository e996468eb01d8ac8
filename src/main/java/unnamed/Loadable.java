package unnamed;

import java.io.IOException;

/** A job the loader runs on its thread. */
public interface Loadable {
    void load() throws IOException;

    void cancelLoad();
}
