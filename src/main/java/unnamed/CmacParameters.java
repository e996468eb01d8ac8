package unnamed;

/** AES-CMAC parameters; sizes in bytes. */
public final class CmacParameters {
    public final int keySizeBytes;
    public final int tagSizeBytes;
    public final Token variant;

    public CmacParameters(Integer keySizeBytes, Integer tagSizeBytes, Token variant) {
        this.keySizeBytes = keySizeBytes;
        this.tagSizeBytes = tagSizeBytes;
        this.variant = variant;
    }

    /** Keys need an ID unless their variant writes no prefix. */
    public boolean hasIdRequirement() {
        return variant != Token.CMAC_NO_PREFIX;
    }
}
