package unnamed;

/** A marker value, compared by identity, that stands for something a field cannot hold. */
public final class Sentinel {
}
