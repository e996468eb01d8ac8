package unnamed;

/** Media types of request bodies. */
public final class MediaTypes {
    public static final String JSON = "application/json; charset=utf-8";
}
