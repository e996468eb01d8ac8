package unnamed;

import java.security.GeneralSecurityException;

/** Throws GeneralSecurityException from code that does not declare it. */
public final class SecurityErrors {
    public static void fail(String message) {
        SecurityErrors.<RuntimeException>sneakyThrow(new GeneralSecurityException(message));
    }

    /** Fails with message followed by the unknown value. */
    public static void failUnknown(Object value, String message) {
        fail(message + value);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
