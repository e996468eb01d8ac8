/*
 * Turns a DASH manifest's XML into a MediaTimeline. parse builds a namespace-aware DOM and
 * collects each AdaptationSet's protection data. It then makes a TrackFormat from each of the
 * set's Representations, taking any missing attribute from the set. As an extractor, init must
 * come before read, because read writes the parsed timeline to the stored output after consuming
 * the whole input in one call.
 */
package unnamed;

import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The DASH manifest reader, also as the extractor that reads a loaded MPD: each video or audio
 * Representation becomes a TrackFormat; the protection of its AdaptationSet gives the Widevine pssh and the
 * default_KID. A dynamic MPD is live, its window starting timeShiftBufferDepth before now.
 */
public final class DashManifestReader implements Extractor {
    /**
     * default_KID and pssh are looked up only in this namespace, while other elements match any
     * namespace through "*".
     */
    private static final String CENC = "urn:mpeg:cenc:2013";
    /**
     * Set by init; read writes to it, so read before init would find it null.
     */
    private ExtractorOutput output;

    /**
     * A fetched manifest may declare entities, so the parser refuses any document type declaration,
     * in whatever encoding. Android's parser, which has no such feature, keeps its defaults.
     */
    static void refuseDeclarations(DocumentBuilderFactory factory) {
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException unsupported) {
        }
    }

    public MediaTimeline parse(Uri uri, ByteArrayInputStream body) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            refuseDeclarations(factory);
            document = factory.newDocumentBuilder().parse(body);
        } catch (Exception e) {
            throw new MediaParseException("Malformed DASH manifest", e);
        }
        Element mpd = document.getDocumentElement();
        // getLocalName relies on the namespace-aware factory set above; a namespace-unaware DOM
        // reports null local names.
        if (!"MPD".equals(mpd.getLocalName())) {
            throw new MediaParseException("Not a DASH manifest: " + mpd.getLocalName(), null);
        }
        List<TrackFormat> formats = new ArrayList<>();
        NodeList sets = mpd.getElementsByTagNameNS("*", "AdaptationSet");
        try {
            for (int s = 0; s < sets.getLength(); s++) {
                Element set = (Element) sets.item(s);
                // These are reset for each AdaptationSet, so protection data never carries over
                // from one set to the next. Where several ContentProtection elements give a KID or
                // Widevine pssh, the last one wins.
                byte[] pssh = null;
                byte[] keyId = null;
                NodeList protections = set.getElementsByTagNameNS("*", "ContentProtection");
                for (int p = 0; p < protections.getLength(); p++) {
                    Element protection = (Element) protections.item(p);
                    String kid = protection.getAttributeNS(CENC, "default_KID");
                    if (!kid.isEmpty()) {
                        // The UUID's two 64-bit halves are written big-endian into 16 bytes;
                        // 00000000-0000-0000-0000-000000000001 gives fifteen zero bytes, then 01.
                        // A malformed KID throws IllegalArgumentException, which is caught below.
                        java.util.UUID uuid = java.util.UUID.fromString(kid.trim());
                        keyId = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                                .putLong(uuid.getLeastSignificantBits()).array();
                    }
                    NodeList boxes = protection.getElementsByTagNameNS(CENC, "pssh");
                    // A pssh is kept only when its schemeIdUri, lowercased, ends with the Widevine
                    // UUID's lowercase string form, so an uppercase scheme still matches.
                    if (boxes.getLength() > 0 && protection.getAttribute("schemeIdUri").toLowerCase()
                            .endsWith(DashUtil.WIDEVINE_UUID.toString())) {
                        pssh = Base64.decode(boxes.item(0).getTextContent().trim(), Base64.DEFAULT);
                    }
                }
                NodeList representations = set.getElementsByTagNameNS("*", "Representation");
                for (int r = 0; r < representations.getLength(); r++) {
                    Element representation = (Element) representations.item(r);
                    TrackFormat format = new TrackFormat();
                    String mime = attribute(representation, set, "mimeType");
                    // With no mimeType on the Representation or its set, the set's contentType
                    // plus "/mp4" is used; contentType video gives video/mp4. Formats that are
                    // neither video nor audio are dropped.
                    format.mimeType = !mime.isEmpty() ? mime : set.getAttribute("contentType") + "/mp4";
                    if (!format.isVideo() && !format.isAudio()) {
                        continue;
                    }
                    format.width = number(attribute(representation, set, "width"));
                    format.height = number(attribute(representation, set, "height"));
                    // bandwidth is read only from the Representation, never from the set; when it
                    // is missing the bitrate is 0.
                    format.bitrate = number(representation.getAttribute("bandwidth"));
                    String rate = attribute(representation, set, "frameRate");
                    int slash = rate.indexOf('/');
                    // frameRate may be a plain number or a ratio: "25" gives 25, "30000/1001"
                    // about 29.97, and a missing value 0. A bad number throws
                    // NumberFormatException, which is an IllegalArgumentException and is caught
                    // below.
                    format.frameRate = rate.isEmpty() ? 0 : slash < 0 ? Float.parseFloat(rate)
                            : Float.parseFloat(rate.substring(0, slash)) / Float.parseFloat(rate.substring(slash + 1));
                    NodeList channels = representation.getElementsByTagNameNS("*", "AudioChannelConfiguration");
                    // A channel configuration on the Representation wins over the set's, and only
                    // the first element's value is used.
                    if (channels.getLength() == 0) {
                        channels = set.getElementsByTagNameNS("*", "AudioChannelConfiguration");
                    }
                    if (channels.getLength() > 0) {
                        format.channelCount = number(((Element) channels.item(0)).getAttribute("value"));
                    }
                    // Every Representation in a set shares the same pssh and keyId arrays.
                    format.pssh = pssh;
                    format.keyId = keyId;
                    formats.add(format);
                }
            }
        } catch (IllegalArgumentException e) {
            throw new MediaParseException("Malformed DASH manifest attribute", e);
        }
        boolean live = "dynamic".equals(mpd.getAttribute("type"));
        long windowStartMs = 0;
        // For a dynamic MPD, the window starts at the time elapsed since availabilityStartTime
        // minus timeShiftBufferDepth, floored at 0. For example, 600000 ms elapsed with depth PT5M
        // (300000 ms) gives 300000. A static MPD, or one without a depth, keeps 0.
        if (live && !mpd.getAttribute("availabilityStartTime").isEmpty()) {
            long sinceStart = System.currentTimeMillis()
                    - Instant.parse(mpd.getAttribute("availabilityStartTime")).toEpochMilli();
            String depth = mpd.getAttribute("timeShiftBufferDepth");
            windowStartMs = depth.isEmpty() ? 0 : Math.max(0, sinceStart - Duration.parse(depth).toMillis());
        }
        return new MediaTimeline(formats, live, windowStartMs);
    }

    /**
     * The Representation's own attribute overrides the set's; when both are absent the result is
     * empty, which callers treat as missing.
     */
    private static String attribute(Element representation, Element set, String name) {
        String value = representation.getAttribute(name);
        return value.isEmpty() ? set.getAttribute(name) : value;
    }

    private static int number(String value) {
        return value.isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    /** An MPD begins, after an optional XML declaration and space, with an element named MPD. */
    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        byte[] head = new byte[1024];
        int length = 0;
        // Peeks one byte at a time, up to 1024 bytes, until peekFully reports the end of input.
        while (length < head.length && input.peekFully(head, length, 1, true)) {
            length++;
        }
        // The bytes are decoded as UTF-8 and searched for "<MPD" anywhere in them.
        return new String(head, 0, length, TextCharsets.UTF_8).contains("<MPD");
    }

    /** The whole of a manifest's input, for the manifest readers. */
    static byte[] readAll(ExtractorInput input) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads 8 KB chunks until read returns -1, so the whole manifest is held in memory before
        // parsing.
        for (int count; (count = input.read(buffer, 0, buffer.length)) != -1; ) {
            body.write(buffer, 0, count);
        }
        return body.toByteArray();
    }

    @Override
    public void init(ExtractorOutput output) {
        this.output = output;
    }

    /** Reads the whole manifest, then gives each rendition as a track (2 video, 1 audio) and the window as seek map. */
    @Override
    public int read(ExtractorInput input, PositionHolder positionHolder) throws IOException {
        // parse ignores its uri argument, so null is passed here.
        MediaTimeline timeline = parse(null, new ByteArrayInputStream(readAll(input)));
        timeline.writeTo(output);
        return -1;
    }

    @Override
    public void seek(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
