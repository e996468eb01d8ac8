package unnamed;

import java.util.List;

/** The keys of a keyset. */
public final class KeysetData {
    public final List<Object> keys;

    public KeysetData(List<Object> keys) {
        this.keys = keys;
    }
}
