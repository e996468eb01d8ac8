package unnamed;

/** HMAC parameters; key size in bytes. */
public final class HmacParameters {
    public final int keySizeBytes;
    public final HmacVariant variant;

    public HmacParameters(int keySizeBytes, HmacVariant variant) {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }

    /** Keys need an ID unless their variant writes no prefix. */
    public boolean hasIdRequirement() {
        return variant != HmacVariant.NO_PREFIX;
    }
}
