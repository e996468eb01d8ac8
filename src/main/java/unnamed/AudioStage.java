package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A stage of the audio chain (kind 14): audio queued in comes out of getOutput. */
public abstract class AudioStage {
    public static final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
    public ByteBuffer outputBuffer = EMPTY_BUFFER;

    /** Passes the input on unchanged. */
    public void queueInput(ByteBuffer input) {
        outputBuffer = input;
    }

    /** The pending output; afterwards the stage holds none. */
    public ByteBuffer getOutput() {
        ByteBuffer output = outputBuffer;
        outputBuffer = EMPTY_BUFFER;
        return output;
    }
}
