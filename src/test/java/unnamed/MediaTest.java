package unnamed;

import static org.junit.Assert.*;

import android.net.Uri;

import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    static final long UNSET = -9223372036854775807L;

    static final class Bytes implements DataReader {
        final ByteArrayInputStream in;
        Bytes(byte[] data, long at) { in = new ByteArrayInputStream(data, (int) at, data.length); }
        public long open(DataSpec spec) { return in.available(); }
        public int read(byte[] b, int off, int len) { return in.read(b, off, len); }
        public Uri getUri() { return null; }
        public Map<String, List<String>> getResponseHeaders() { return null; }
        public void close() {}
    }

    static final class Out implements TrackOutputSink {
        final List<Object> got = new ArrayList<>();
        public TrackOutput track(int id, int type) { got.add(id + "/" + type); return got::add; }
        public void endTracks() { got.add("end"); }
        public void setSeekMap(UnseekableSeekMap m) { got.add(m); }
    }

    static byte[] box(String type, boolean wide, byte[] body) {
        int size = (wide ? 16 : 8) + body.length;
        ByteBuffer b = ByteBuffer.allocate(size).putInt(wide ? 1 : size).put(type.getBytes());
        return (wide ? b.putLong(size) : b).put(body).array();
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        for (byte[] p : parts) s.writeBytes(p);
        return s.toByteArray();
    }

    static List<Long> run(Extractor e, byte[] file, Out out) throws IOException {
        e.init(out);
        List<Long> seeks = new ArrayList<>();
        PositionHolder h = new PositionHolder();
        ExtractorInput in = new StreamInput(new Bytes(file, 0), 0, -1);
        for (int r; (r = e.read(in, h)) != -1; ) {
            if (r == 1) {
                seeks.add(h.position);
                in = new StreamInput(new Bytes(file, h.position), h.position, -1);
            }
        }
        return seeks;
    }

    @Test
    public void heifMotionPhoto() throws IOException {
        byte[] ftyp = box("ftyp", false, "heic\0\0\0\0".getBytes());
        byte[] mp4 = cat(box("ftyp", false, "isom\0\0\0\0".getBytes()), box("moov", false, new byte[4]),
                box("mdat", false, new byte[8]));
        for (boolean wide : new boolean[] {false, true}) {
            byte[] file = cat(ftyp, box("mpvd", wide, mp4));
            long video = wide ? 32 : 24;
            HeifExtractor heif = new HeifExtractor();
            assertTrue(heif.sniff(new StreamInput(new Bytes(file, 0), 0, -1)));
            Out out = new Out();
            // The child's seek past mdat (its 44) and its seek map (from its 36) come back shifted.
            assertEquals(List.of(video + 44), run(heif, file, out));
            FormatBuilder photo = (FormatBuilder) out.got.get(1);
            MotionPhotoInfo info = (MotionPhotoInfo) photo.metadata.entries[0];
            assertEquals(List.of("1024/4", "image/heic", 0L, 16L, UNSET, video, 44L, "video/mp4", video + 36),
                    List.of(out.got.get(0), photo.mimeType, info.photoStartPosition, info.photoSize,
                            info.photoPresentationTimestampUs, info.videoStartPosition, info.videoSize,
                            ((FormatBuilder) out.got.get(3)).mimeType,
                            ((UnseekableSeekMap) out.got.get(5)).startPosition));
        }
        Out out = new Out();
        assertEquals(List.of(), run(new HeifExtractor(), cat(ftyp, box("free", false, new byte[4])), out));
        assertEquals(List.of("end", UNSET), List.of(out.got.get(0), ((UnseekableSeekMap) out.got.get(1)).durationUs));
    }

    static Object scte(SegmentDataExtractor x, long timeUs, long subOffsetUs, long adj, int type, int... command) {
        ByteBuffer b = ByteBuffer.allocate(14 + command.length).putLong(adj >>> 8);
        long rest = (adj & 0xFF) << 40 | command.length << 8 | type;
        b.putShort((short) (rest >> 32)).putInt((int) rest);
        for (int c : command) b.put((byte) c);
        MetadataInput in = new MetadataInput();
        in.timeUs = timeUs;
        in.subsampleOffsetUs = subOffsetUs;
        MetadataEntry[] entries = x.parseTable(in, b).entries;
        assertEquals(b.limit(), x.byteReader.position);
        if (!(entries[0] instanceof TimedSpliceCommand)) return entries[0].getClass();
        TimedSpliceCommand c = (TimedSpliceCommand) entries[0];
        return List.of(c.kind, c.time, c.adjustedTime, c.components.size());
    }

    @Test
    public void scte35() {
        SegmentDataExtractor x = new SegmentDataExtractor();
        long adj = 0x80000000L;
        assertEquals(EmptySpliceCommand.class, scte(x, 0, 0, adj, 0));
        assertEquals(EmptySpliceCommand.class,
                scte(x, 0, 0, adj, 4, 1, 0, 0, 0, 1, 0x7F, 0x60, 0, 0, 0, 9, 0xFE, 0, 0, 0, 5, 0, 1, 0, 0));
        assertEquals(List.of(1, 90000 + adj, (90000 + adj) * 1000000 / 90000, 0),
                scte(x, 0, 0, adj, 5, 0, 0, 0, 2, 0x7F, 0xC0, 0xFE, 0, 1, 0x5F, 0x90, 0, 1, 0, 0));
        assertEquals(List.of(1, UNSET, UNSET, 1), scte(x, 0, 0, adj, 5, 0, 0, 0, 3, 0x7F, 0x10, 1, 7, 0, 1, 0, 0));
        assertEquals(List.of(0, 0x43554549L, adj, 0), scte(x, 0, 0, adj, 255, 'C', 'U', 'E', 'I', 1, 2));
        // A time signal just after the 33-bit PTS wrap, seen near its end, lands after it.
        SegmentDataExtractor y = new SegmentDataExtractor();
        assertEquals(List.of(2, 90000L, (0x200000000L + 90000) * 1000000 / 90000, 0),
                scte(y, 95_000_000_000L, 0, 0, 6, 0xFE, 0, 1, 0x5F, 0x90));
        TimestampShifter shifter = y.timeBase;
        scte(y, 5, 0, 0, 0);
        assertSame(shifter, y.timeBase);
        scte(y, 5, 7, 0, 0);
        assertNotSame(shifter, y.timeBase);
    }

    static class No implements StreamExtractor {
        boolean sniffed;
        ExtractorOutput out;
        public boolean sniff(ExtractorInput in) throws IOException {
            sniffed = in.peekFully(new byte[4], 0, 4, false);
            return this instanceof Yes;
        }
        public void init(ExtractorOutput out) { this.out = out; }
        public int read(ExtractorInput in, PositionHolder h) { return -1; }
        public void seek(long position, long timeUs) {}
        public void release() {}
    }

    static class Yes extends No {}

    static SecureStoragePlugin choose(StreamExtractor... extractors) throws IOException {
        SecureStoragePlugin p = new SecureStoragePlugin(0, (ExtractorFactory) (u, h) -> extractors);
        p.loadExtractor(new Bytes(new byte[8], 0), Uri.parse("https://x/a"), Map.of(), 0, -1, new Out());
        return p;
    }

    @Test
    public void extractorChoiceAndLineReader() throws IOException {
        No single = new No();
        assertEquals(List.of(true, false, true), List.of(choose(single).algorithm == single, single.sniffed, single.out != null));
        Yes yes = new Yes();
        StreamInput input = (StreamInput) choose(new No(), yes).keyPair;
        assertEquals(List.of(true, 0L, 0), List.of(yes.out != null, input.position, input.peekPosition));
        UnrecognizedFormatException e = assertThrows(UnrecognizedFormatException.class, () -> choose(new No(), new No()));
        assertEquals("None of the available extractors (No, No) could read the stream.", e.getMessage());
        SecureStoragePlugin lines = new SecureStoragePlugin(new ArrayDeque<>(List.of(" q ")),
                new BufferedReader(new StringReader("  #EXTM3U \n\n a.m3u8\n")));
        assertEquals(List.of(" q ", "#EXTM3U", "a.m3u8"), List.of(lines.nextLine(), lines.nextLine(), lines.nextLine()));
        assertFalse(lines.hasNextLine());
        assertThrows(NoSuchElementException.class, lines::nextLine);
    }

    @Test
    public void labelsTablesCuesAndValues() {
        ManifestAndTrackHelper names = new ManifestAndTrackHelper((Object) RuntimeEnvironment.getApplication().getResources());
        FormatBuilder key = new FormatBuilder();
        key.label = "Main";
        key.language = "und";
        assertEquals("Main", names.buildLabel(key));
        key.language = "de";
        key.roleFlags = 2 | 8 | 1024;
        assertEquals("German, Alternate, Commentary, CC", names.buildLabel(key));

        ManifestAndTrackHelper tables = new ManifestAndTrackHelper(14);
        long[] none = {};
        tables.addEntry(new SegmentTable(new int[] {1, 2}, new long[] {0, 1}, new long[] {5, 5}, new long[] {0, 5}));
        tables.addEntry(new SegmentTable(new int[] {9}, new long[] {9}, new long[] {9}, new long[] {0}));
        tables.addEntry(new SegmentTable(new int[0], none, none, none));
        tables.addEntry(new SegmentTable(new int[] {3}, new long[] {3}, new long[] {4}, new long[] {10}));
        SegmentTable merged = tables.mergeTables();
        assertArrayEquals(new int[] {1, 2, 3}, merged.sizes);
        assertArrayEquals(new long[] {0, 1, 3, 5, 5, 4, 0, 5, 10}, LongArrays.concat(new long[][] {merged.offsets,
                merged.durations, merged.times}));

        ManifestAndTrackHelper cues = new ManifestAndTrackHelper((Object) List.of("cue"));
        assertEquals(List.of(List.of(), List.of("cue"), 0, -1, 0L), List.of(cues.getCues(-1), cues.getCues(0),
                cues.findSeekIndex(-1), cues.findSeekIndex(0), cues.getPeriodOffset(0)));
        assertThrows(IllegalArgumentException.class, () -> cues.getPeriodOffset(1));
        assertEquals(List.of(true, true, false), List.of(ManifestAndTrackHelper.isDtmfChar('#'),
                ManifestAndTrackHelper.isDtmfChar('7'), ManifestAndTrackHelper.isDtmfChar('A')));

        Uri uri = Uri.parse("https://x/m.mpd");
        ImmutableSeq subs = new ImmutableSeq(new Object[] {new hi0()});
        StreamSpec a = new StreamSpec(uri, "Application/Dash+XML", null, List.of(), subs, 5);
        StreamSpec b = new StreamSpec(uri, "application/dash+xml", null, List.of(), subs, 5);
        assertEquals(List.of(a, a.hashCode()), List.of(b, b.hashCode()));
        assertNotEquals(a, new StreamSpec(uri, null, null, List.of(), ImmutableSeq.EMPTY, 5));

        assertEquals(List.of(18, true), List.of(SdkFlagSet.SUPPORTED_FLAGS.size(), SdkFlagSet.SUPPORTED_FLAGS.contains(3890172)));
    }
}
