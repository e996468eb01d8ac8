package unnamed;

/** Kotlin's char helpers, one with Radix (both CharsKt). */
public final class RadixUtil extends Radix {
    public static void checkRadix(int radix) {
        if (radix < 2 || radix > 36) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range 2..36");
        }
    }
}
