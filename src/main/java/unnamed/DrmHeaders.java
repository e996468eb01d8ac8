package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Unmodifiable header maps that keep their order. */
public final class DrmHeaders {
    public static final Map EMPTY = Collections.emptyMap();

    public static Map copyOf(Map headers) {
        return Collections.unmodifiableMap(new LinkedHashMap(headers));
    }

    /** A map of the first count name/value pairs of namesAndValues (name, value, name, value...). */
    public static Map fromEntries(int count, Object[] namesAndValues, Object unused) {
        Map map = new LinkedHashMap(count * 2);
        for (int index = 0; index < count; index++) {
            map.put(namesAndValues[2 * index], namesAndValues[2 * index + 1]);
        }
        return Collections.unmodifiableMap(map);
    }
}
