package unnamed;

/** PlayerConfig's defaults; f is the shared instance. */
public final class Defaults {
    public static final Defaults f = new Defaults();
}
