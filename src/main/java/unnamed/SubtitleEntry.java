package unnamed;

/** A subtitle entry of a StreamSpec; it carries nothing. */
public final class SubtitleEntry {
}
