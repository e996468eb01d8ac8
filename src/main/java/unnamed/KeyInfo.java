package unnamed;

import java.util.UUID;

/** A ClearKey key: its id as a UUID and as base64url text, and the key as base64url text. */
public final class KeyInfo {
    public final UUID keyId;
    public final String kid;
    public final String key;
    public final int kind;

    public KeyInfo(UUID keyId, String kid, String key, int kind) {
        this.keyId = keyId;
        this.kid = kid;
        this.key = key;
        this.kind = kind;
    }
}
