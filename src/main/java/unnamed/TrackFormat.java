package unnamed;

/**
 * One rendition of a stream as its manifest describes it. The mime type says the track type
 * (video/..., audio/...); sizes and rates are 0 where the manifest leaves them out.
 */
public final class TrackFormat extends FormatBuilder {
    public int width;
    public int height;
    public float frameRate;
    public int bitrate;
    public int channelCount;
    /** The Widevine pssh box and the default key id (16 bytes) of the rendition's protection, or null. */
    public byte[] pssh;
    public byte[] keyId;

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public boolean isAudio() {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
