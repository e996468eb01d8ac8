package unnamed;

/** Semantics actions that the accessibility bridge dispatches to the framework through FlutterJNI; none is named here. */
public enum SemanticsAction {
}
