package unnamed;

import java.util.HashMap;

/** A meter with no estimates of its own; a player must be given a real one instead. */
public final class PlaceholderMeter {
    public static final BitrateEstimator INSTANCE = new BitrateEstimator(null, new HashMap());
}
