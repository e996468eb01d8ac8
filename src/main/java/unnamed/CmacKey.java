package unnamed;

/** An AES-CMAC key: its parameters, key bytes, output prefix and ID (null when the parameters need none). */
public final class CmacKey {
    public final CmacParameters parameters;
    public final SecretBytes keyBytes;
    public final ByteSequence outputPrefix;
    public final Integer idRequirement;

    public CmacKey(CmacParameters parameters, SecretBytes keyBytes, ByteSequence outputPrefix, Integer idRequirement) {
        this.parameters = parameters;
        this.keyBytes = keyBytes;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }
}
