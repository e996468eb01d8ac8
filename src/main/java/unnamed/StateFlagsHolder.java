package unnamed;

/** Holds the ha1 that a StateNotifier updates. */
public final class hi1 {
    public final ha1 a;

    public hi1(ha1 a) {
        this.a = a;
    }
}
