package unnamed;

/** An AES-EAX key: its parameters, key bytes, output prefix and ID (null when the parameters need none). */
public final class EaxKey {
    public final EaxParameters parameters;
    public final SecretBytes keyBytes;
    public final ByteSequence outputPrefix;
    public final Integer idRequirement;

    public EaxKey(EaxParameters parameters, SecretBytes keyBytes, ByteSequence outputPrefix, Integer idRequirement) {
        this.parameters = parameters;
        this.keyBytes = keyBytes;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }
}
