package unnamed;

/** A state with a priority level; see ManifestAndTrackHelper.updateCurrent for which state wins. */
public class PriorityState {
    public final int level;

    public PriorityState(int level) {
        this.level = level;
    }
}
