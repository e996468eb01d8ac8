package unnamed;

import java.lang.reflect.Field;

/** A view field looked up by reflection once; null until then. */
public final class ViewCompatFields {
    public static Field cachedField;
}
