package unnamed;

import android.view.View;

/** A list view child's state. Flags: 0x80 ignored by the layout, 0x100 temporarily detached. */
public final class ChildViewHolder {
    public final View itemView;
    public int flags;
    /** Accessibility importance to apply once layout ends; -1 for none. */
    public int pendingAccessibilityState = -1;
    public int savedImportantForAccessibility;

    public ChildViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public boolean isTmpDetached() {
        return (flags & 0x100) != 0;
    }

    public boolean shouldIgnore() {
        return (flags & 0x80) != 0;
    }
}
