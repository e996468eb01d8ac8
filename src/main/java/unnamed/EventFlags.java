package unnamed;

import java.util.BitSet;

/** What changed in one player event: flags.values.get(2) is set when the tracks changed. */
public final class EventFlags {
    public final Flags flags = new Flags();

    public EventFlags(boolean tracksChanged) {
        flags.values.set(2, tracksChanged);
    }

    public static final class Flags {
        public final BitSet values = new BitSet();
    }
}
