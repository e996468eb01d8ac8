package unnamed;

import java.util.Collections;
import java.util.Map;

public final class EmptyStringMap {
    public static final Map INSTANCE = Collections.emptyMap();
}
