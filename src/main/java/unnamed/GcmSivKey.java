package unnamed;

/** An AES-GCM-SIV key: its parameters, key bytes, output prefix and ID (null when the parameters need none). */
public final class GcmSivKey {
    public final GcmSivParameters parameters;
    public final SecretBytes keyBytes;
    public final ByteSequence outputPrefix;
    public final Integer idRequirement;

    public GcmSivKey(GcmSivParameters parameters, SecretBytes keyBytes, ByteSequence outputPrefix, Integer idRequirement) {
        this.parameters = parameters;
        this.keyBytes = keyBytes;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }
}
