package unnamed;

import java.io.IOException;
import java.util.Objects;

/**
 * Scans top-level boxes for an mpvd box, then hands the data after it to a child extractor with
 * positions shifted by that offset.
 */
public final class HeifExtractor implements Extractor {
    public ExtractorInput input;
    public BoxExtractor childExtractor;
    public ExtractorOutput output;
    public long atomSize;
    public int atomType;
    public long videoStartPosition = -1;
    /**
     * States: 0 reads a box header, 1 skips a box body, 2 sets up the child, 3 delegates to the
     * child, 4 is finished.
     */
    public int state = 0;
    public StartOffsetAdapter childInput;
    public int headerSize = 0;
    public final ParsableBytes headerBuffer = new ParsableBytes(16);

    @Override
    public final boolean sniff(ExtractorInput input) throws IOException {
       return ContainerSniffer.sniff(input, true);
    }

    @Override
    public final void init(ExtractorOutput output) {
        this.output = output;
    }

    @Override
    public final void seek(long position, long timeUs) {
        // A nonzero seek is forwarded only once the child is reading. Seeking to 0 restarts the
        // header scan.
        if (position != 0) {
            switch (state) {
                case 3:
                    childExtractor.seek(position, timeUs);
                    return;
                default:
            }
        } else {
            state = 0;
            headerSize = 0;
            videoStartPosition = -1;
            if (childExtractor != null) {
                childExtractor = null;
            }
        }
    }

    @Override
    public final int read(ExtractorInput input, PositionHolder positionHolder) throws IOException {
        while (true) {
            switch (state) {
                case 0:
                    ParsableBytes header = headerBuffer;
                    if (headerSize == 0) {
                        // End of input before any mpvd box ends tracks with an unseekable seek
                        // map.
                        if (!input.tryReadFully(header.data, 0, 8, true)) {
                            output.endTracks();
                            output.setSeekMap(new UnseekableSeekMap(VideoPlayer.TIME_UNSET));
                            state = 4;
                            return -1;
                        }
                        headerSize = 8;
                        header.setPosition(0);
                        // Example: bytes 00 00 00 18 give a 24-byte box including its 8-byte
                        // header.
                        atomSize = header.readUnsignedInt();
                        atomType = header.readInt();
                    }
                    // A size of 1 means a 64-bit size follows the box type
                    if (atomSize == 1) {
                        input.readFully(header.data, 8, 8);
                        headerSize = headerSize + 8;
                        // With a 64-bit size the header is 16 bytes, so the body to skip is the
                        // size minus 16.
                        atomSize = header.readUnsignedLong();
                    }
                    // "mpvd" box: the embedded motion photo video starts right after its header
                    if (atomType == 1836086884) {
                        long position = input.getPosition();
                        videoStartPosition = position;
                        long headerLength = headerSize;
                        // The box start is position minus header length. The video length is the
                        // box size minus the header length.
                        MotionPhotoInfo motionPhoto = new MotionPhotoInfo(0L,
                                position - headerLength,
                                VideoPlayer.TIME_UNSET, position,
                                atomSize - headerLength);
                        TrackOutput track = output.track(1024, 4);
                        FormatBuilder format = new FormatBuilder();
                        format.mimeType = MimeTypes.normalize("image/heic");
                        format.metadata = new MetadataBundle(new MetadataEntry[]{motionPhoto});
                        TrackFormats.apply(format, track);
                        state = 2;
                        continue;
                    }
                    state = 1;
                    continue;
                case 1:
                    input.skipFully((int) (this.atomSize - this.headerSize));
                    // Reset headerSize so the next pass reads a fresh header.
                    headerSize = 0;
                    state = 0;
                    continue;
                case 2:
                    if (childExtractor == null) {
                        childExtractor = new BoxExtractor(ParserFactory.DEFAULT, 8);
                    }
                    childInput = new StartOffsetAdapter(input, videoStartPosition);
                    // If the child does not recognise the data after the box, the extractor
                    // finishes as if at end of input.
                    if (childExtractor.sniff(childInput)) {
                        childExtractor.init(new StartOffsetAdapter(videoStartPosition, Objects.requireNonNull(output), 5));
                        state = 3;
                        continue;
                    }
                    output.endTracks();
                    output.setSeekMap(new UnseekableSeekMap(VideoPlayer.TIME_UNSET));
                    state = 4;
                    continue;
                case 3:
                    // Rewrap when the input object changes, since the adapter is tied to one
                    // input.
                    if (childInput == null || input != this.input) {
                        this.input = input;
                        childInput = new StartOffsetAdapter(input, videoStartPosition);
                    }
                    int result = childExtractor.read(childInput, positionHolder);
                    // A seek request from the child is relative to the embedded video
                    if (result == 1) {
                        // Example: a child seek to 500 with the video at 2000 becomes 2500 in the
                        // file.
                        positionHolder.position += this.videoStartPosition;
                    }
                    return result;
                case 4:
                    return -1;
                default:
                    Checks.failState();
                    return 0;
            }
        }
    }

    @Override
    public final void release() {
        if (childExtractor != null) {
            childExtractor = null;
        }
    }
}
