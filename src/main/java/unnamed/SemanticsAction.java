package unnamed;

/** Semantics actions that the accessibility bridge dispatches to the framework through FlutterJNI. */
public enum SemanticsAction {
    TAP,
    LONG_PRESS,
    SET_TEXT
}
