package unnamed;

/** Continuation steps whose success value carries nothing. */
public final class ResultChecks {
    private ResultChecks() {
    }

    /** The value is not used; reaching the step is the success. */
    public static void ignoreResult(Object result) {
    }
}
