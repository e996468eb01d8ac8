package unnamed;

public final class MapSizing {
    /** A hash map capacity that holds size entries without rehashing (Kotlin's mapCapacity). */
    public static int capacityFor(int size) {
        if (size < 3) {
            return size + 1;
        }
        return size < (1 << 30) ? (int) (size / 0.75F + 1.0F) : Integer.MAX_VALUE;
    }
}
