package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps {
    /** The entries as a map in their order; a later entry with the same key wins. */
    public static Map mapOf(KeyValue... entries) {
        Map map = new LinkedHashMap(entries.length * 2);
        for (KeyValue entry : entries) {
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
