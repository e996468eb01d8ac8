/*
 * Checks HEIF motion-photo extraction, SCTE-35 splice parsing, the choice among several
 * extractors, the playlist line reader, track labels, merged segment tables and stream-spec
 * equality. `extract` drives an extractor over an in-memory file through `ByteReader`, restarting
 * input wherever the extractor asks to seek. `RecordingOutput` logs tracks, formats and seek maps
 * in the order they arrive. Box files are built with `box` and `concat`, and splice sections with
 * `parseSplice`.
 */
package unnamed;

import static org.junit.Assert.*;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HEIF motion photos, SCTE-35 commands, the extractor choice, the line reader, track labels and segment tables. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /** A DataReader over a byte array, from the given offset on. */
    private static final class ByteReader implements DataReader {
        private final ByteArrayInputStream input;

        ByteReader(byte[] data, long offset) {
            // The stream starts at `offset`. The length runs past the end of the array, and
            // `ByteArrayInputStream` cuts it at the array's end.
            input = new ByteArrayInputStream(data, (int) offset, data.length);
        }

        @Override
        public long open(DataSpec spec) {
            // Reports the bytes left from the start offset as the open length.
            return input.available();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            // Returns -1 at the end of the data.
            return input.read(buffer, offset, length);
        }

        @Override
        public Uri getUri() {
            return null;
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return null;
        }

        @Override
        public void close() {
        }
    }

    /** Keeps, in order: each track as "id/type", each format and seek map, and "end" for the end of tracks. */
    private static final class RecordingOutput implements ExtractorOutput {
        final List<Object> events = new ArrayList<>();

        @Override
        public TrackOutput track(int id, int type) {
            events.add(id + "/" + type);
            // Each format or sample the track receives is added to the same log.
            return events::add;
        }

        @Override
        public void endTracks() {
            events.add("end");
        }

        @Override
        public void setSeekMap(UnseekableSeekMap seekMap) {
            events.add(seekMap);
        }
    }

    /** A box of the type around the body, with a 32-bit size or, when wide, a 64-bit one. */
    private static byte[] box(String type, boolean wide, byte[] body) {
        // The header is 8 bytes: size, then type. In the wide form the size field holds 1 and a
        // 64-bit size follows the type, making 16 bytes. For example, `box("moov", false, new
        // byte[4])` is 12 bytes.
        int size = (wide ? 16 : 8) + body.length;
        ByteBuffer buffer = ByteBuffer.allocate(size).putInt(wide ? 1 : size).put(type.getBytes());
        if (wide) {
            buffer.putLong(size);
        }
        return buffer.put(body).array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            stream.writeBytes(part);
        }
        return stream.toByteArray();
    }

    /** Reads the file to its end, following each seek request; gives the positions asked for. */
    private static List<Long> extract(Extractor extractor, byte[] file, RecordingOutput output) throws IOException {
        extractor.init(output);
        List<Long> seeks = new ArrayList<>();
        PositionHolder holder = new PositionHolder();
        // A length of -1 leaves the input's length unknown.
        ExtractorInput input = new StreamInput(new ByteReader(file, 0), 0, -1);
        // -1 ends the read. 1 asks for a seek, so a new input is opened at `holder.position` over
        // the same file.
        for (int result = extractor.read(input, holder); result != -1; result = extractor.read(input, holder)) {
            if (result == 1) {
                seeks.add(holder.position);
                input = new StreamInput(new ByteReader(file, holder.position), holder.position, -1);
            }
        }
        return seeks;
    }

    @Test
    public void heifMotionPhoto() throws IOException {
        // The 16-byte file-type box that makes the file HEIF. Its size becomes `photoSize`.
        byte[] fileType = box("ftyp", false, "heic\0\0\0\0".getBytes());
        // The embedded video is ftyp (16 bytes), then moov (12 bytes), then mdat (16 bytes): 44
        // bytes in all, with mdat's payload starting at 28 + 8 = 36.
        byte[] video = concat(box("ftyp", false, "isom\0\0\0\0".getBytes()), box("moov", false, new byte[4]),
                box("mdat", false, new byte[8]));
        for (boolean wide : new boolean[]{false, true}) {
            byte[] file = concat(fileType, box("mpvd", wide, video));
            // The video starts after the 16-byte file-type box and the mpvd header: 16 + 8 = 24,
            // or 16 + 16 = 32 with the wide header.
            long videoStart = wide ? 32 : 24;
            HeifExtractor heif = new HeifExtractor();
            assertTrue(heif.sniff(new StreamInput(new ByteReader(file, 0), 0, -1)));
            RecordingOutput output = new RecordingOutput();
            // The child's seek past mdat (its 44) and its seek map (from its 36) come back shifted.
            assertEquals(List.of(videoStart + 44), extract(heif, file, output));
            // Event 0 is the image track and event 1 is its format, which carries the motion-photo
            // metadata.
            FormatBuilder photo = (FormatBuilder) output.events.get(1);
            MotionPhotoInfo info = (MotionPhotoInfo) photo.metadata.entries[0];
            assertEquals(List.of("1024/4", "image/heic", 0L, 16L, VideoPlayer.TIME_UNSET, videoStart, 44L, videoStart + 36),
                    List.of(output.events.get(0), photo.mimeType, info.photoStartPosition, info.photoSize,
                            info.photoPresentationTimestampUs, info.videoStartPosition, info.videoSize,
                            ((UnseekableSeekMap) output.events.get(5)).startPosition));
        }
        RecordingOutput output = new RecordingOutput();
        // With no mpvd box there is nothing to seek to. The extractor ends its tracks and gives a
        // seek map with no duration.
        assertEquals(List.of(), extract(new HeifExtractor(), concat(fileType, box("free", false, new byte[4])), output));
        assertEquals(List.of("end", VideoPlayer.TIME_UNSET),
                List.of(output.events.get(0), ((UnseekableSeekMap) output.events.get(1)).durationUs));
    }

    /**
     * Parses a splice info section with the PTS adjustment, command type and command bytes. Gives the entry's class,
     * or for a timed command its kind, time, adjusted time and component count.
     */
    private static Object parseSplice(SpliceInfoDecoder extractor, long timeUs, long subsampleOffsetUs,
            long adjustment, int type, int... command) {
        // The section is 14 bytes plus the command: 8 bytes of the adjustment shifted right by 8,
        // then 6 more bytes holding its low byte, the command length and the type.
        ByteBuffer section = ByteBuffer.allocate(14 + command.length).putLong(adjustment >>> 8);
        // The command length sits in bits 8–39 and the type in bits 0–7.
        long rest = (adjustment & 0xFF) << 40 | command.length << 8 | type;
        section.putShort((short) (rest >> 32)).putInt((int) rest);
        for (int b : command) {
            section.put((byte) b);
        }
        MetadataInput input = new MetadataInput();
        input.timeUs = timeUs;
        input.subsampleOffsetUs = subsampleOffsetUs;
        MetadataEntry[] entries = extractor.parseTable(input, section).entries;
        // Parsing must consume the whole section.
        assertEquals(section.limit(), extractor.byteReader.position);
        if (!(entries[0] instanceof TimedSpliceCommand)) {
            return entries[0].getClass();
        }
        TimedSpliceCommand timed = (TimedSpliceCommand) entries[0];
        return List.of(timed.kind, timed.time, timed.adjustedTime, timed.components.size());
    }

    @Test
    public void scte35() {
        SpliceInfoDecoder extractor = new SpliceInfoDecoder();
        // The PTS adjustment is added to every command time.
        long adjustment = 0x80000000L;
        // Type 0 gives an empty command.
        assertEquals(EmptySpliceCommand.class, parseSplice(extractor, 0, 0, adjustment, 0));
        assertEquals(EmptySpliceCommand.class, parseSplice(extractor, 0, 0, adjustment, 4,
                1, 0, 0, 0, 1, 0x7F, 0x60, 0, 0, 0, 9, 0xFE, 0, 0, 0, 5, 0, 1, 0, 0));
        // A command time of 90000 ticks plus the adjustment, turned to microseconds at 90 kHz,
        // with no components.
        assertEquals(List.of(1, 90000 + adjustment, (90000 + adjustment) * 1000000 / 90000, 0), parseSplice(extractor,
                0, 0, adjustment, 5, 0, 0, 0, 2, 0x7F, 0xC0, 0xFE, 0, 1, 0x5F, 0x90, 0, 1, 0, 0));
        // A command without a time gives `TIME_UNSET` for both times and keeps its one component.
        assertEquals(List.of(1, VideoPlayer.TIME_UNSET, VideoPlayer.TIME_UNSET, 1),
                parseSplice(extractor, 0, 0, adjustment, 5, 0, 0, 0, 3, 0x7F, 0x10, 1, 7, 0, 1, 0, 0));
        // Type 255 is a private command. Its kind is 0, and its time field is the four identifier
        // bytes read as one 32-bit value, next to the bare adjustment.
        assertEquals(List.of(0, 0x43554549L, adjustment, 0),
                parseSplice(extractor, 0, 0, adjustment, 255, 'C', 'U', 'E', 'I', 1, 2));
        // A time signal just after the 33-bit PTS wrap, seen near its end, lands after it.
        SpliceInfoDecoder wrapped = new SpliceInfoDecoder();
        // 95,000 s lies just before the 33-bit wrap at 2^33 ticks of 90 kHz, about 95,444 s. So a
        // time of 90000 ticks is read as 2^33 + 90000 ticks.
        assertEquals(List.of(2, 90000L, (0x200000000L + 90000) * 1000000 / 90000, 0),
                parseSplice(wrapped, 95_000_000_000L, 0, 0, 6, 0xFE, 0, 1, 0x5F, 0x90));
        TimestampShifter shifter = wrapped.timeBase;
        // A section with the same subsample offset of 0 keeps the existing time base.
        parseSplice(wrapped, 5, 0, 0, 0);
        assertSame(shifter, wrapped.timeBase);
        // A new subsample offset, 7, replaces the time base.
        parseSplice(wrapped, 5, 7, 0, 0);
        assertNotSame(shifter, wrapped.timeBase);
    }

    /** Peeks four bytes when sniffing and recognises nothing. */
    private static class Refusing implements Extractor {
        boolean sniffed;
        ExtractorOutput output;

        @Override
        public boolean sniff(ExtractorInput input) throws IOException {
            // Records whether the peek got four bytes. The `false` flag asks for no end-of-input
            // exception.
            sniffed = input.peekFully(new byte[4], 0, 4, false);
            return this instanceof Accepting;
        }

        @Override
        public void init(ExtractorOutput output) {
            this.output = output;
        }

        @Override
        public int read(ExtractorInput input, PositionHolder holder) {
            return -1;
        }

        @Override
        public void seek(long position, long timeUs) {
        }

        @Override
        public void release() {
        }
    }

    /** Recognises any stream. */
    private static class Accepting extends Refusing {
    }

    private static SecureStoragePlugin choose(Extractor... extractors) throws IOException {
        // The factory hands back the given extractors for any URI, and the loader chooses among
        // them.
        SecureStoragePlugin chooser = new SecureStoragePlugin(0, (ExtractorFactory) (uri, headers) -> extractors);
        chooser.loadExtractor(new ByteReader(new byte[8], 0), Uri.parse("https://x/a"), Map.of(), 0, -1,
                new RecordingOutput());
        return chooser;
    }

    @Test
    public void extractorChoiceAndLineReader() throws IOException {
        Refusing single = new Refusing();
        // With a single extractor, it is used without being sniffed and is then initialized.
        assertEquals(List.of(true, false, true),
                List.of(choose(single).algorithm == single, single.sniffed, single.output != null));
        Accepting accepting = new Accepting();
        // The accepting extractor is chosen, and the input is rewound so both its read and peek
        // positions are back at 0 after the sniff.
        StreamInput input = (StreamInput) choose(new Refusing(), accepting).keyPair;
        assertEquals(List.of(true, 0L, 0), List.of(accepting.output != null, input.position, input.peekPosition));
        UnrecognizedFormatException e = assertThrows(UnrecognizedFormatException.class,
                () -> choose(new Refusing(), new Refusing()));
        // When every extractor refuses, the error lists their simple class names in order.
        assertEquals("None of the available extractors (Refusing, Refusing) could read the stream.", e.getMessage());

        // Lines already queued come first and are returned untrimmed. Lines from the reader are
        // then trimmed, and blank ones are skipped.
        SecureStoragePlugin lines = new SecureStoragePlugin(new ArrayDeque<>(List.of(" q ")),
                new BufferedReader(new StringReader("  #EXTM3U \n\n a.m3u8\n")));
        assertEquals(List.of(" q ", "#EXTM3U", "a.m3u8"), List.of(lines.nextLine(), lines.nextLine(), lines.nextLine()));
        assertFalse(lines.hasNextLine());
        assertThrows(NoSuchElementException.class, lines::nextLine);
    }

    @Test
    public void labelsTablesAndStreamSpecs() {
        ManifestAndTrackHelper names = new ManifestAndTrackHelper((Object) RuntimeEnvironment.getApplication().getResources());
        FormatBuilder format = new FormatBuilder();
        format.label = "Main";
        format.language = "und";
        // The undetermined language "und" adds nothing, so the label alone is used.
        assertEquals("Main", names.buildLabel(format));
        format.language = "de";
        format.roleFlags = 2 | 8 | 1024;
        // With no label, the label is built from the language name followed by the names of the
        // role flags.
        assertEquals("German, Alternate, Commentary, CC", names.buildLabel(format));

        // With code 14, the helper collects segment tables for merging.
        ManifestAndTrackHelper tables = new ManifestAndTrackHelper(14);
        long[] none = {};
        tables.addEntry(new SegmentTable(new int[]{1, 2}, new long[]{0, 1}, new long[]{5, 5}, new long[]{0, 5}));
        tables.addEntry(new SegmentTable(new int[]{9}, new long[]{9}, new long[]{9}, new long[]{0}));
        tables.addEntry(new SegmentTable(new int[0], none, none, none));
        tables.addEntry(new SegmentTable(new int[]{3}, new long[]{3}, new long[]{4}, new long[]{10}));
        // The merge keeps only rows from the first and fourth tables. The second and the empty
        // table add nothing.
        SegmentTable merged = tables.mergeTables();
        assertArrayEquals(new int[]{1, 2, 3}, merged.sizes);
        assertArrayEquals(new long[]{0, 1, 3, 5, 5, 4, 0, 5, 10},
                LongArrays.concat(new long[][]{merged.offsets, merged.durations, merged.times}));
        // '#' and digits are DTMF characters. 'A' is not.
        assertEquals(List.of(true, true, false), List.of(ManifestAndTrackHelper.isDtmfChar('#'),
                ManifestAndTrackHelper.isDtmfChar('7'), ManifestAndTrackHelper.isDtmfChar('A')));

        Uri uri = Uri.parse("https://x/m.mpd");
        ImmutableSeq subtitles = new ImmutableSeq(new Object[]{new SubtitleEntry()});
        StreamSpec mixedCase = new StreamSpec(uri, "Application/Dash+XML", null, List.of(), subtitles, 5);
        StreamSpec lowerCase = new StreamSpec(uri, "application/dash+xml", null, List.of(), subtitles, 5);
        // MIME types compare without regard to case, and the hash agrees with that.
        assertEquals(List.of(mixedCase, mixedCase.hashCode()), List.of(lowerCase, lowerCase.hashCode()));
        // A different MIME type and an empty subtitle list make the specs unequal.
        assertNotEquals(mixedCase, new StreamSpec(uri, null, null, List.of(), ImmutableSeq.EMPTY, 5));
    }
}
