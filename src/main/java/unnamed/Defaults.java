package unnamed;

/** PlayerConfig's defaults; INSTANCE is the shared instance. */
public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();
}
