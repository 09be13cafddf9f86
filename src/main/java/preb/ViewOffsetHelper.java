/*
 * Tracks a view's laid-out top and left plus a wanted vertical offset. applyOffsets passes
 * ViewUtils the differences needed to reach those positions.
 */
package preb;

import android.view.View;

import viewutil.ViewUtils;

public final class ViewOffsetHelper {
    public final View view;
    public int topAndBottomOffset;
    public int layoutTop;
    public int layoutLeft;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public final void applyOffsets() {
        // Deltas are target minus current. Example: layoutTop 100, top 100, offset 20 gives 20; a
        // second call with top 120 gives 20 - 20 = 0. Left always targets layoutLeft.
        ViewUtils.offsetTopAndBottom(this.view, topAndBottomOffset - (this.view.getTop() - this.layoutTop));

        ViewUtils.offsetLeftAndRight(this.view, -((this.view.getLeft() - this.layoutLeft)));
    }

    public final boolean setTopAndBottomOffset(int offset) {
        // An unchanged offset returns false and leaves the view untouched.
        if (this.topAndBottomOffset != offset) {
            this.topAndBottomOffset = offset;
            this.applyOffsets();
            return true;
        } else {
            return false;
        }
    }
}
