package unnamed;

/** PlayerConfig's track selector. */
public interface TrackPicker {
}
