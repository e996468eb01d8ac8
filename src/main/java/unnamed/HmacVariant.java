package unnamed;

/** Output prefix variants of HMAC keys. */
public enum HmacVariant {
    TINK, CRUNCHY, LEGACY, NO_PREFIX
}
