package unnamed;

/** NULL stands for null where null cannot be stored. */
public final class Sentinels {
    public static final Sentinel NULL = new Sentinel();
}
