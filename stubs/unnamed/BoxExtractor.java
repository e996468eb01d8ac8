// Stands in for a full MP4 reader, with only what the HEIF extractor needs: it walks the top-level boxes, declares one
// video track at the moov box and skips the media data by a seek request; it decodes no sample tables or samples.
package unnamed;

import java.io.IOException;

public final class BoxExtractor implements Extractor {
    public ExtractorOutput output;
    public final ParsableBytes header = new ParsableBytes(16);

    /** The parser factory and flags of a full reader; the stand-in uses neither. */
    public BoxExtractor(ParserFactory parserFactory, int flags) {
    }

    /** True when the input starts with an ftyp box naming an MP4 brand. */
    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        return ContainerSniffer.sniff(input, false);
    }

    @Override
    public void init(ExtractorOutput output) {
        this.output = output;
    }

    /**
     * Reads one box header. moov: a video/mp4 track, end of tracks; mdat: an unseekable seek map
     * from the media data on, then a seek request (1) past the box; other boxes are skipped.
     */
    @Override
    public int read(ExtractorInput input, PositionHolder positionHolder) throws IOException {
        long start = input.getPosition();
        if (!input.tryReadFully(header.data, 0, 8, true)) {
            return -1;
        }
        header.setPosition(0);
        long size = header.readUnsignedInt();
        int type = header.readInt();
        int headerSize = 8;
        if (size == 1) {
            input.readFully(header.data, 8, 8);
            size = header.readUnsignedLong();
            headerSize = 16;
        }
        if (type == 0x6d6f6f76) {
            FormatBuilder format = new FormatBuilder();
            format.mimeType = "video/mp4";
            TrackFormats.apply(format, output.track(0, 2));
            output.endTracks();
        } else if (type == 0x6d646174) {
            UnseekableSeekMap seekMap = new UnseekableSeekMap(VideoPlayer.TIME_UNSET);
            seekMap.startPosition = start + headerSize;
            output.setSeekMap(seekMap);
            positionHolder.position = start + size;
            return 1;
        }
        input.skipFully((int) (size - headerSize));
        return 0;
    }

    /** Reading restarts at the box that begins at the new position; nothing is kept to reset. */
    @Override
    public void seek(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
