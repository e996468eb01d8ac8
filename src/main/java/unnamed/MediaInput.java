package unnamed;

/** PlayerConfig's media source. */
public interface MediaInput {
}
