package unnamed;

/** AES-EAX parameters; key size in bytes. */
public final class EaxParameters {
    public final int keySizeBytes;
    public final Token variant;

    public EaxParameters(int keySizeBytes, Token variant) {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }

    /** Keys need an ID unless their variant writes no prefix. */
    public boolean hasIdRequirement() {
        return variant != Token.EAX_NO_PREFIX;
    }
}
