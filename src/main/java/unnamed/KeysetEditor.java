package unnamed;

/** Edits a keyset through its builder; callers lock the editor while they use it. */
public final class KeysetEditor {
    public final KeysetBuilder keysetBuilder = new KeysetBuilder();
}
