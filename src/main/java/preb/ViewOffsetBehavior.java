/*
 * Coordinator behavior that keeps a vertical offset on a child across layout passes, using a
 * ViewOffsetHelper created on the first layout. Each onLayoutChild lays out the child, records the
 * resulting top and left, and re-applies the stored offset. It then applies any pendingOffset and
 * clears it.
 */
package preb;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class ViewOffsetBehavior extends coordinator.CoordinatorBehavior {
    public ViewOffsetHelper viewOffsetHelper;
    public int pendingOffset = 0;

    public ViewOffsetBehavior() {
    }

    /**
     * Before the first layout there is no helper, so the offset reads as 0.
     */
    public final int getTopAndBottomOffset() { return this.viewOffsetHelper != null ? this.viewOffsetHelper.topAndBottomOffset : 0; }

    /**
     * Overridable layout step; the default hands the child to the parent's 〇0〇8Oo0 method.
     */
    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.〇0〇8Oo0(child, layoutDirection);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        this.layoutChild(parent, child, layoutDirection);
        if (this.viewOffsetHelper == null) {
            this.viewOffsetHelper = new ViewOffsetHelper(child);
        }

        // Remember where the layout pass put the view, then re-apply the current offsets
        ViewOffsetHelper helper = this.viewOffsetHelper;
        View helperView = helper.view;
        helper.layoutTop = helperView.getTop();
        helper.layoutLeft = helperView.getLeft();
        this.viewOffsetHelper.applyOffsets();
        // Zero means no pending value; a nonzero one overrides the helper's offset once and is
        // reset, so later layouts keep the helper's value.
        if (this.pendingOffset != 0) {
            this.viewOffsetHelper.setTopAndBottomOffset(this.pendingOffset);
            this.pendingOffset = 0;
        }

        return true;
    }

    public ViewOffsetBehavior(int ignored) {
    }
}
