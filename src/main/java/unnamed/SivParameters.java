package unnamed;

/** AES-SIV parameters; key size in bytes. */
public final class SivParameters {
    public final int keySizeBytes;
    public final SivVariant variant;

    public SivParameters(int keySizeBytes, SivVariant variant) {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }

    /** Keys need an ID unless their variant writes no prefix. */
    public boolean hasIdRequirement() {
        return variant != SivVariant.NO_PREFIX;
    }
}
