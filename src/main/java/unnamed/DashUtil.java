/*
 * Helpers for reading a DASH manifest DOM. They find direct child elements by local name, resolve
 * nested BaseURL elements against the manifest URI, build the URL of the first media segment of an
 * adaptation set from its SegmentTemplate, and scan raw bytes for a pssh box. getSegmentUrl uses
 * getChildElement to reach the template and resolveBaseUrl to make the result absolute.
 */
package unnamed;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class DashUtil {
    /**
     * System ID that a pssh box must carry for findPsshBox to return it, compared as the UUID's
     * two 64-bit halves.
     */
    public static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    /**
     * Returns the first direct child element whose local name equals tag, or null, without
     * searching deeper. With a namespace-unaware DOM, getLocalName is null, so nothing matches.
     */
    public static Element getChildElement(Element element, String tag) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && tag.equals(child.getLocalName())) {
                return (Element) child;
            }
        }
        return null;
    }

    public static URI resolveBaseUrl(URI mpdUri, Element element) {
        URI currentPrefix = mpdUri;
        Node parent = element.getParentNode();
        if (parent instanceof Element) {
            currentPrefix = resolveBaseUrl(mpdUri, (Element) parent);
        }
        Element baseUrlElem = getChildElement(element, "BaseURL");
        if (baseUrlElem == null) {
            return currentPrefix;
        }
        String baseUrlText = baseUrlElem.getTextContent().trim();
        return currentPrefix.resolve(baseUrlText);
    }

    public static URI getSegmentUrl(URI mpdUri, Element adaptationSet) {
        // Only the first Representation is used, and a SegmentTemplate on it takes precedence over
        // one on the adaptation set.
        Element representation = getChildElement(adaptationSet, "Representation");
        if (representation == null) {
            return null;
        }

        Element segmentTemplate = getChildElement(representation, "SegmentTemplate");
        if (segmentTemplate == null) {
            segmentTemplate = getChildElement(adaptationSet, "SegmentTemplate");
        }

        if (segmentTemplate == null) {
            return null;
        }

        // A missing attribute reads as an empty string, so a template without media gives null; a
        // missing id or bandwidth likewise substitutes empty text.
        String segmentUrlText = segmentTemplate.getAttribute("media");
        if (segmentUrlText.isEmpty()) {
            return null;
        }

        segmentUrlText = segmentUrlText.replace("$RepresentationID$", representation.getAttribute("id"));
        segmentUrlText = segmentUrlText.replace("$Bandwidth$", representation.getAttribute("bandwidth"));

        Element segmentTimeline = getChildElement(segmentTemplate, "SegmentTimeline");
        Element firstSegment = segmentTimeline != null ? getChildElement(segmentTimeline, "S") : null;
        if (segmentUrlText.contains("$Time$")) {
            if (firstSegment == null) {
                return null;
            }
            String time = firstSegment.hasAttribute("t") ? firstSegment.getAttribute("t") : "0";
            segmentUrlText = segmentUrlText.replace("$Time$", time);
        }
        // Example: media "seg-$RepresentationID$-$Number$.m4s", id "v1" and no startNumber give
        // "seg-v1-1.m4s".
        String number = segmentTemplate.hasAttribute("startNumber")
                ? segmentTemplate.getAttribute("startNumber") : "1";
        segmentUrlText = segmentUrlText.replace("$Number$", number);
        // Any identifier still left, such as a width-formatted number, keeps a dollar sign and the
        // URL is refused.
        if (segmentUrlText.contains("$")) {
            return null;
        }

        URI prefix = resolveBaseUrl(mpdUri, representation);
        return prefix.resolve(segmentUrlText);
    }

    public static byte[] findPsshBox(byte[] data) {
        // pos points at the four type bytes, so it starts at 4 to leave room for the size field
        // before it. The bound requires 32 bytes from the box start: size, type, version/flags,
        // 16-byte system ID and a 4-byte data size.
        for (int pos = 4; pos + 12 + 16 <= data.length; pos++) {
            if ((data[pos] != 'p') ||
                    (data[pos + 1] != 's') ||
                    (data[pos + 2] != 's') ||
                    (data[pos + 3] != 'h')) {
                continue;
            }
            ByteBuffer sizeField = ByteBuffer.wrap(data, pos - 4, 4);
            // Big-endian, read as unsigned; a size of 1, or any value below 32 or beyond the
            // buffer's end, is skipped.
            long size = sizeField.getInt() & 0xffff_ffffL;
            if (size < (12 + 16 + 4) || size > data.length - (pos - 4)) {
                continue;
            }
            ByteBuffer systemId = ByteBuffer.wrap(data, pos + 8, 16);
            if (systemId.getLong() != WIDEVINE_UUID.getMostSignificantBits() ||
                    systemId.getLong() != WIDEVINE_UUID.getLeastSignificantBits()) {
                continue;
            }
            // Returns a copy of the whole first matching box, header included; the int cast cannot
            // overflow because size fits within data.length.
            return Arrays.copyOfRange(data, pos - 4, pos + (int) size - 4);
        }
        return null;
    }
}
