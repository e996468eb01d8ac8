package unnamed;

/** A media period that holds a session, known by identity. */
public final class PeriodKey {
}
