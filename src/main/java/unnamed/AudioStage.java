package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A stage of the audio chain (kind 14). */
public abstract class AudioStage {
    public static final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
    public ByteBuffer outputBuffer = EMPTY_BUFFER;
}
