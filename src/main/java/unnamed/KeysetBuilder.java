package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Collects the keys of a keyset. */
public final class KeysetBuilder {
    public final List<Object> keys = new ArrayList<>();

    /** A snapshot of the keys collected so far. */
    public KeysetData build() {
        return new KeysetData(List.copyOf(keys));
    }
}
