package unnamed;

import java.util.regex.Pattern;

/** An opening Representation tag with its attributes (not RepresentationIndex). */
public final class TagPattern {
    public final Pattern pattern = Pattern.compile("<Representation\\b[^>]*>");
}
