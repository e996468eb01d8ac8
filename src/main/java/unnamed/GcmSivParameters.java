package unnamed;

/** AES-GCM-SIV parameters; key size in bytes. */
public final class GcmSivParameters {
    public final int keySizeBytes;
    public final Token variant;

    public GcmSivParameters(int keySizeBytes, Token variant) {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }

    /** Keys need an ID unless their variant writes no prefix. */
    public boolean hasIdRequirement() {
        return variant != Token.GCM_SIV_NO_PREFIX;
    }
}
