package unnamed;

/** An audio stage's format; NOT_SET before one is configured. */
public final class AudioFormatInfo {
    public static final AudioFormatInfo NOT_SET = new AudioFormatInfo();
}
