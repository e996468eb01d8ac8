package unnamed;

import java.io.IOException;

/** Throws the error that stopped a loader, if any. */
public interface LoaderErrorThrower {
    void throwIfFailed() throws IOException;
}
