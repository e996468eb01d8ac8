// Stands in for androidx.recyclerview.widget.RecyclerView (the list view), with the members the child helper calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import unnamed.ChildViewHolder;

public class RecyclerView extends ViewGroup {
    /** Holders whose accessibility change waits for the layout to end. */
    public final ArrayList<ChildViewHolder> pendingAccessibilityImportanceChange = new ArrayList<>();
    /** Nesting depth of layout or scroll passes. */
    public int layoutOrScrollCounter;

    public RecyclerView(Context context) {
        super(context);
    }

    /** The holder of a child: the view's tag when it is one. */
    public static ChildViewHolder getChildViewHolderInt(View view) {
        Object tag = view.getTag();
        return tag instanceof ChildViewHolder ? (ChildViewHolder) tag : null;
    }

    /** Whether a layout or scroll is running. */
    public boolean isComputingLayout() {
        return layoutOrScrollCounter > 0;
    }

    public static void attachViewToParent(RecyclerView parent, View child, int index, ViewGroup.LayoutParams params) {
        parent.attachViewToParent(child, index, params);
    }

    public static void detachViewFromParent(RecyclerView parent, int index) {
        parent.detachViewFromParent(index);
    }

    /** A label for exception messages. */
    public String exceptionLabel() {
        return " " + super.toString();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
