package unnamed;

/** Output prefix variants of AES-SIV keys. */
public enum SivVariant {
    TINK, CRUNCHY, NO_PREFIX
}
