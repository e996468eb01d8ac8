package unnamed;

import java.nio.ByteBuffer;

/** The speed and pitch stage; the chain sets both to 1.0, at which audio passes unchanged. */
public final class SpeedStage extends AudioStage {
    public float speed;
    public float pitch;
    public AudioFormatInfo pendingInputFormat;
    public AudioFormatInfo pendingOutputFormat;
    public AudioFormatInfo inputFormat;
    public AudioFormatInfo outputFormat;
    public ByteBuffer buffer;
    public int pendingOutputSampleRate;
}
