/*
 * Evens out row heights after the normal grid layout. The visible children are taken in groups of
 * getNumColumns, and each shorter cell gets the tallest height as its minimum and asks for another
 * layout. The recycler listener sets the minimum back to 0, so a reused cell starts again from its
 * own height.
 */
package com.cysaren.app.utilitis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView whose rows each take the height of their tallest cell, so cells with longer titles
 * do not overlap or leave ragged rows.
 */
public class AutoRowHeightGridView extends GridView {

    public AutoRowHeightGridView(Context context) {
        super(context);
        // The minimum height is cleared on recycling so that a tall row's value is not carried
        // into a different row.
        setRecyclerListener(view -> view.setMinimumHeight(0));
    }

    public AutoRowHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRecyclerListener(view -> view.setMinimumHeight(0));
    }

    public AutoRowHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRecyclerListener(view -> view.setMinimumHeight(0));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int columns = getNumColumns();
        // A column count of zero or less gives no rows to group, so the heights are left as they
        // are.
        if (columns <= 0) {
            return;
        }
        int count = getChildCount();
        // With 7 children and 3 columns, the rows are children 0–2, 3–5 and 6 alone.
        for (int start = 0; start < count; start += columns) {
            int tallest = 0;
            int end = Math.min(start + columns, count);
            for (int i = start; i < end; i++) {
                tallest = Math.max(tallest, getChildAt(i).getHeight());
            }
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                // Only cells that differ ask for a new layout, so once a row is even the next pass
                // changes nothing.
                if (child.getHeight() != tallest) {
                    child.setMinimumHeight(tallest);
                    child.requestLayout();
                }
            }
        }
    }
}
