package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** The list view whose children a child helper (SecureStoragePlugin kind 12) manages. */
public final class ChildHelperCallback {
    public final RecyclerView recyclerView;

    public ChildHelperCallback(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
