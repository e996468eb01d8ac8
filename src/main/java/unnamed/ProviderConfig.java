package unnamed;

import java.io.File;
import java.util.HashMap;

/** A file provider's authority and its roots: name to canonical directory. */
public final class ProviderConfig {
    public final String authority;
    public final HashMap<String, File> roots = new HashMap<>();

    public ProviderConfig(String authority) {
        this.authority = authority;
    }
}
