/*
 * Reads a whole HLS playlist into memory and turns its tags into track formats, written out as one
 * MediaTimeline. read() splits the text into lines, parses each line's attribute list, and keeps a
 * video format for each EXT-X-STREAM-INF line and an audio format for each EXT-X-MEDIA line whose
 * TYPE is AUDIO. All parsing happens in a single read call, which needs init to have set the
 * output first.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The extractor of an HLS master playlist, read through the line reader (SecureStoragePlugin kind
 * 26): each EXT-X-STREAM-INF is a video rendition, each audio EXT-X-MEDIA an audio one. A media
 * playlist (no variants) gives one video rendition of unknown size.
 */
public final class HlsPlaylistReader implements Extractor {
    /**
     * Captures NAME=value pairs. A quoted value may hold commas, so CODECS="x,y" stays one value;
     * attributes() strips the quotes afterwards.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private ExtractorOutput output;

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        byte[] head = new byte[7];
        // When peekFully returns false the sniff fails without comparing; otherwise the first
        // seven bytes must be exactly the playlist header tag.
        return input.peekFully(head, 0, 7, true) && new String(head, TextCharsets.UTF_8).equals("#EXTM3U");
    }

    @Override
    public void init(ExtractorOutput output) {
        this.output = output;
    }

    @Override
    public int read(ExtractorInput input, PositionHolder positionHolder) throws IOException {
        SecureStoragePlugin lines = new SecureStoragePlugin(new ArrayDeque(), new BufferedReader(
                new InputStreamReader(new ByteArrayInputStream(DashManifestReader.readAll(input)), TextCharsets.UTF_8)));
        List<TrackFormat> formats = new ArrayList<>();
        boolean variants = false;
        while (lines.hasNextLine()) {
            String line = lines.nextLine();
            // Attributes are parsed for every line from the text after the first colon; a line
            // without a colon is parsed whole.
            Map<String, String> attributes = attributes(line);
            // A fresh format per line; it is added only when the line matches one of the two tags.
            TrackFormat format = new TrackFormat();
            try {
                if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    variants = true;
                    // With no RESOLUTION, "0x0" gives width and height 0. For "1280x720" the
                    // separator is 4, giving 1280 and 720. A value without 'x' gives -1, and
                    // substring then throws.
                    String resolution = attributes.getOrDefault("RESOLUTION", "0x0");
                    int separator = resolution.indexOf('x');
                    // A missing BANDWIDTH passes null to parseInt, which throws
                    // NumberFormatException.
                    format.bitrate = Integer.parseInt(attributes.get("BANDWIDTH"));
                    format.width = Integer.parseInt(resolution.substring(0, separator));
                    format.height = Integer.parseInt(resolution.substring(separator + 1));
                    format.frameRate = Float.parseFloat(attributes.getOrDefault("FRAME-RATE", "0"));
                    format.mimeType = "video/mp2t";
                    formats.add(format);
                } else if (line.startsWith("#EXT-X-MEDIA:") && "AUDIO".equals(attributes.get("TYPE"))) {
                    // Only the part before the first slash counts, so "6/x" gives 6; a missing
                    // CHANNELS gives 0.
                    format.channelCount = Integer.parseInt(attributes.getOrDefault("CHANNELS", "0").split("/")[0]);
                    format.mimeType = "audio/mp4a-latm";
                    formats.add(format);
                }
            } catch (RuntimeException e) {
                // Parse failures in a line surface as MediaParseException, which MediaSource maps
                // to error code 3002.
                throw new MediaParseException("Malformed playlist line: " + line, e);
            }
        }
        if (!variants) {
            TrackFormat single = new TrackFormat();
            single.mimeType = "video/mp2t";
            // A playlist without variants gets one video format of unknown size, placed ahead of
            // any audio formats.
            formats.add(0, single);
        }
        new MediaTimeline(formats, false, 0L).writeTo(output);
        // MediaSource keeps calling read while it returns 0, so -1 ends extraction after this
        // single pass.
        return -1;
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            attributes.put(matcher.group(1), matcher.group(2).replace("\"", ""));
        }
        return attributes;
    }

    @Override
    public void seek(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
