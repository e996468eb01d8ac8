package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/** Recognises an ISO base media (MP4) file by the brands of its leading ftyp box. */
public final class ContainerSniffer {
    public static final Set<String> BRANDS = Set.of("isom", "iso2", "mp41", "mp42", "avc1");

    /** True when the input starts with an ftyp box naming an MP4 brand, or "heic" if acceptHeic. */
    public static boolean sniff(ExtractorInput input, boolean acceptHeic) throws IOException {
        ParsableBytes header = new ParsableBytes(8);
        if (!input.peekFully(header.data, 0, 8, true)) {
            return false;
        }
        long size = header.readUnsignedInt();
        if (header.readInt() != 0x66747970 || size < 16 || size > 4096) {
            return false;
        }
        ParsableBytes body = new ParsableBytes((int) size - 8);
        input.peekFully(body.data, 0, body.limit, false);
        for (int offset = 0; offset + 4 <= body.limit; offset += 4) {
            // The four bytes after the major brand are the minor version.
            if (offset == 4) {
                continue;
            }
            String brand = new String(body.data, offset, 4, StandardCharsets.ISO_8859_1);
            if (BRANDS.contains(brand) || acceptHeic && brand.equals("heic")) {
                return true;
            }
        }
        return false;
    }
}
