/*
 * Arranges child views in rows. onMeasure and onLayout walk the visible children in the same order
 * with the same wrap rule: a new row starts when the next child plus one spacing gap would pass
 * the inner width. onMeasure adds each row's tallest child plus spacing to get the height, and
 * onLayout puts each child at the top of its row. GONE children take no room.
 */
package com.cysaren.app.utilitis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A flow layout for the word chips of the exercise pages (types 3, 5 and 6): children are laid out
 * left to right and wrap onto a new row when the next one does not fit the width.
 */
public class WordWrapView extends ViewGroup {
    /** Gap between chips in a row and between rows, in pixels. */
    public int spacing;

    public WordWrapView(Context context) {
        this(context, null);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordWrapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Rounds 6dp to pixels. At density 2.0 this is 12 + 0.5 = 12.5, cut to 12.
        spacing = (int) (context.getResources().getDisplayMetrics().density * 6.0f + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, all children stay on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize;
        int innerWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, totalHeight = 0, usedWidth = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // A child may be no wider than the inner width, so a single child never runs past the
            // row.
            measureChild(child, MeasureSpec.makeMeasureSpec(Math.max(innerWidth, 0), MeasureSpec.AT_MOST), heightMeasureSpec);
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            // The first child of a row never wraps. With inner width 100 and spacing 12, a row
            // holding a 50-wide child and a next child 40 wide gives 50 + 12 + 40 = 102, so the 40
            // starts a new row.
            if (lineWidth > 0 && lineWidth + spacing + cw > innerWidth) {
                totalHeight += lineHeight + spacing;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += (lineWidth > 0 ? spacing : 0) + cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        totalHeight += lineHeight;
        usedWidth = Math.max(usedWidth, lineWidth);
        // Unless the parent fixes the width, it is the widest row plus padding, capped at the
        // offered width.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(), maxWidth);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            // Same rule as onMeasure. x already holds the gap after the previous child, so passing
            // innerRight means row width, spacing and this child exceed the inner width.
            if (x > getPaddingLeft() && x + cw > innerRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + spacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
