/*
 * Reads a DataReader as an ExtractorInput with lookahead. peekFully appends bytes from the reader
 * to peekBuffer without moving position. read drains that buffer before it touches the reader
 * again, so peeked bytes are read again in order. The fully variants loop until the requested
 * count is reached.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * An ExtractorInput over an opened DataReader. Peeked bytes are kept in a buffer, from the read
 * position on, and reads take them from there first; peekPosition counts from the read position.
 */
public final class StreamInput implements ExtractorInput {
    public final DataReader reader;
    /** The stream's length, or -1 when unknown. */
    public final long length;
    public long position;
    public int peekPosition;
    public byte[] peekBuffer = new byte[4096];
    public int peekLength;

    public StreamInput(DataReader reader, long position, long length) {
        this.reader = reader;
        this.position = position;
        this.length = length;
    }

    @Override
    public int read(byte[] target, int offset, int length) throws IOException {
        int count;
        if (peekLength > 0) {
            count = Math.min(length, peekLength);
            System.arraycopy(peekBuffer, 0, target, offset, count);
            // Shifts the unread peeked bytes to the front; e.g. with peekLength 10 and
            // peekPosition 6, reading 4 leaves peekLength 6 and peekPosition 2.
            System.arraycopy(peekBuffer, count, peekBuffer, 0, peekLength - count);
            peekLength -= count;
            peekPosition = Math.max(0, peekPosition - count);
        } else {
            // A zero-length read returns 0 without calling the reader; only the reader's end of
            // input gives -1.
            count = length == 0 ? 0 : reader.read(target, offset, length);
            if (count == -1) {
                return -1;
            }
        }
        position += count;
        return count;
    }

    @Override
    public boolean tryReadFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException {
        int done = 0;
        while (done < length) {
            int count = read(target, offset + done, length - done);
            if (count == -1) {
                // End of input is allowed only before the first byte; a partial read throws
                // EOFException.
                if (allowEndOfInput && done == 0) {
                    return false;
                }
                throw new EOFException();
            }
            done += count;
        }
        return true;
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws IOException {
        tryReadFully(target, offset, length, false);
    }

    @Override
    public void skipFully(int length) throws IOException {
        byte[] scratch = new byte[Math.min(length, 4096)];
        // Example: skipping 10000 reads 4096, 4096 and then 1808 bytes; a length of 0 reads
        // nothing.
        for (int left = length; left > 0; left -= scratch.length) {
            readFully(scratch, 0, Math.min(left, scratch.length));
        }
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException {
        int end = peekPosition + length;
        if (end > peekBuffer.length) {
            // Grows to at least end, or to double the current size when that is larger, so
            // repeated small peeks don't copy each time.
            peekBuffer = Arrays.copyOf(peekBuffer, Math.max(end, peekBuffer.length * 2));
        }
        while (peekLength < end) {
            int count = reader.read(peekBuffer, peekLength, end - peekLength);
            if (count == -1) {
                // Returns false only when the reader ended before any byte of this peek arrived.
                if (allowEndOfInput && peekLength == peekPosition) {
                    return false;
                }
                throw new EOFException();
            }
            peekLength += count;
        }
        System.arraycopy(peekBuffer, peekPosition, target, offset, length);
        peekPosition = end;
        return true;
    }

    @Override
    public long getPosition() {
        return position;
    }
}
