package unnamed;

/** A value of a type that no branch of a closed set of types handles. */
public final class NoBranchMatchedException extends RuntimeException {
}
