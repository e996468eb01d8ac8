package unnamed;

import java.io.IOException;

/**
 * Shows a child extractor the part of a stream that starts at startOffset as a stream of its own:
 * as an input its positions are shifted down by startOffset, as an output the seek maps it sets
 * are shifted up by startOffset.
 */
public final class StartOffsetAdapter implements ExtractorInput, ExtractorOutput {
    public final long startOffset;
    public final ExtractorInput input;
    public final ExtractorOutput output;

    public StartOffsetAdapter(ExtractorInput input, long startOffset) {
        this.input = input;
        this.startOffset = startOffset;
        this.output = null;
    }

    /** kind is 5 at the only caller, the output role. */
    public StartOffsetAdapter(long startOffset, ExtractorOutput output, int kind) {
        this.startOffset = startOffset;
        this.output = output;
        this.input = null;
    }

    @Override
    public int read(byte[] target, int offset, int length) throws IOException {
        return input.read(target, offset, length);
    }

    @Override
    public boolean tryReadFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException {
        return input.tryReadFully(target, offset, length, allowEndOfInput);
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws IOException {
        input.readFully(target, offset, length);
    }

    @Override
    public void skipFully(int length) throws IOException {
        input.skipFully(length);
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException {
        return input.peekFully(target, offset, length, allowEndOfInput);
    }

    @Override
    public long getPosition() {
        return input.getPosition() - startOffset;
    }

    @Override
    public TrackOutput track(int id, int type) {
        return output.track(id, type);
    }

    @Override
    public void endTracks() {
        output.endTracks();
    }

    @Override
    public void setSeekMap(UnseekableSeekMap seekMap) {
        UnseekableSeekMap shifted = new UnseekableSeekMap(seekMap.durationUs);
        shifted.startPosition = seekMap.startPosition + startOffset;
        output.setSeekMap(shifted);
    }
}
