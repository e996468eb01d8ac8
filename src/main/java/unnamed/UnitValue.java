package unnamed;

/** The result of a suspend function that returns nothing. */
public enum UnitValue {
    INSTANCE
}
