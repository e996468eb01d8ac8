package unnamed;

/** Where an extractor wants the input reopened when read returns 1. */
public final class PositionHolder {
    public long position;
}
