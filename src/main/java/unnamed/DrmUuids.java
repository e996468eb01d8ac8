/*
 * Holds the UUIDs naming DRM schemes; the Widevine one is reused from DashUtil instead of parsed
 * here.
 */
package unnamed;

import java.util.UUID;

/** DRM scheme UUIDs. */
public class DrmUuids {
    public static final UUID CLEARKEY = UUID.fromString("e2719d58-a985-b3c9-781a-b030af78d30e");
    public static final UUID PLAYREADY = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95");
    public static final UUID WIDEVINE = DashUtil.WIDEVINE_UUID;
}
