package unnamed;

/** AES-GCM parameters; key size in bytes. */
public final class GcmParameters {
    public final int keySizeBytes;
    public final Token variant;

    public GcmParameters(int keySizeBytes, Token variant) {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }

    /** Keys need an ID unless their variant writes no prefix. */
    public boolean hasIdRequirement() {
        return variant != Token.GCM_NO_PREFIX;
    }
}
