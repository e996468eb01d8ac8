package unnamed;

/**
 * Declares no members beyond what TaskHandler provides.
 */
public final class EmptyDelegate implements TaskHandler
{
}
