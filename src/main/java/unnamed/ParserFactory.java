package unnamed;

/** The subtitle parsers a child extractor may use; DEFAULT offers none (BoxExtractor reads no subtitles). */
public final class ParserFactory {
    public static final ParserFactory DEFAULT = new ParserFactory();
}
