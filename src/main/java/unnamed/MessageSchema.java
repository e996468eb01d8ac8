package unnamed;

/** Reads, copies and writes the fields of one message type. */
public interface MessageSchema {
    void makeImmutable(LiteMessage message);

    /** Copies the fields set in source into target. */
    void mergeFrom(LiteMessage target, LiteMessage source);

    boolean isInitialized(LiteMessage message);

    int getSerializedSize(LiteMessage message);

    /** Writes the message's fields through writer (a ManifestAndTrackHelper over a CodedSink). */
    void writeTo(LiteMessage message, ManifestAndTrackHelper writer) throws OutputFullException;
}
