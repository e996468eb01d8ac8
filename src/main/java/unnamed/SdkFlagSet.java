/*
 * Picks one fixed set of values when the class is loaded, depending on the running SDK level.
 */
package unnamed;

import android.os.Build;

public abstract class SdkFlagSet {
    public static final ValueSet SUPPORTED_FLAGS;

    static {
        ValueSet flags;
        // Below S_V2 the set is built from five arguments and from S_V2 on from nineteen. Both
        // lists share 12, 252, 6396 and 4 after their first value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
            flags = ValueSet.construct(4, 12, 252, 6396, 4);
        } else {
            flags = ValueSet.construct(18, 12, 252, 6396, 4, 3145980, 82172, 737532, 9126140, 33904892, 202070268, 744444, 67108860, 743676, 3152124, 88316, 81980, 205215996, 3890172);
        }
        SUPPORTED_FLAGS = flags;
    }
}
