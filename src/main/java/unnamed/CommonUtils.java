/*
 * Gathers static precondition checks that throw unchecked exceptions, with messages naming the bad
 * value, plus small tracing helpers. The two static fields are shared mutable state for whoever
 * assigns them.
 */
package unnamed;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.Set;

/** Precondition checks and the tracing members read by reflection before API 29. */
public final class CommonUtils {
    public static Method isTagEnabledMethod;
    public static long traceTagApp;

    /**
     * Delegates to Checks.checkArgumentFormatted, so the message is formatted only when expression
     * is false.
     */
    public static void checkArgument(boolean expression, String template, long value) {
        Checks.checkArgumentFormatted(expression, template, value);
    }

    public static void checkEntryNotNull(Object key, Object value) {
        // The key is tested first, so an entry where both are null reports the null key; (null, 5)
        // gives "null key in entry: null=5".
        if (key == null) {
            throw new NullPointerException("null key in entry: null=" + value);
        }
        if (value == null) {
            throw new NullPointerException("null value in entry: " + key + "=null");
        }
    }

    public static void checkNonnegative(String name, int value) {
        // Zero passes and only negatives throw; ("count", -1) gives "count cannot be negative but
        // was: -1".
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
    }

    public static void checkNotNull(Object reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void logTraceFailure(String method, Exception e) {
        Log.v("Trace", "Unable to call " + method + " via reflection", e);
    }

    public static Set<String> setOf(String[] items) {
        return SetUtils.toSet(items);
    }

    /** Trace section names are limited to 127 characters. */
    public static String truncateSectionName(String name) {
        // A 130-character name keeps its first 127 characters; names of 127 or fewer come back
        // unchanged.
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}
