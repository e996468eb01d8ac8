package unnamed;

/**
 * A component or event of a splice command, whose fields are not kept. kind: 14 an insert
 * component, 15 a schedule component, 16 a schedule event.
 */
public final class SpliceComponent {
    public final int kind;

    public SpliceComponent(int kind) {
        this.kind = kind;
    }
}
