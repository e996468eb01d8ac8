package unnamed;

import android.content.Context;

/** A key cipher algorithm to try, with the context its key cipher is made for. */
public final class CipherCandidate {
    public final KeyCipherAlgorithm algorithm;
    public final Context context;

    /** Kind 2 (the only one): a legacy key recovery candidate. */
    public CipherCandidate(int kind, KeyCipherAlgorithm algorithm, Context context) {
        this.algorithm = algorithm;
        this.context = context;
    }
}
