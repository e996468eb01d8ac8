package unnamed;

/** A splice command that carries nothing: splice_null, or a schedule whose events are not kept. */
public final class EmptySpliceCommand extends SpliceCommandBase {
}
