package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class GravityLayout extends ViewGroup {
    public final Rect frameRect;
    public final Rect layoutRect;

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int i = 0;
        int count = this.getChildCount();
        for (; i < count; i = i + 1) {
            View child = this.getChildAt(i);
            // Children must carry WindowManager.LayoutParams. Any other type throws
            // ClassCastException here.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) child.getLayoutParams();
            this.frameRect.set(0, 0, r - l, b - t);
            // Each child is placed by its gravity within this view's own bounds (child coordinates
            // are relative to this view), offset by its x and y.
            Gravity.apply(layoutParams.gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), this.frameRect, layoutParams.x, layoutParams.y, this.layoutRect);
            child.layout(this.layoutRect.left, this.layoutRect.top, this.layoutRect.right, this.layoutRect.bottom);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int i = 0;
        int count = this.getChildCount();
        for (; i < count; i = i + 1) {
            // AT_MOST lets each child take up to this view's size but no more.
            this.getChildAt(i).measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public GravityLayout(Context context) {
        super(context);
        this.frameRect = new Rect();
        this.layoutRect = new Rect();
    }
}
