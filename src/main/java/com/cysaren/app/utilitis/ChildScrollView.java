/*
 * A ScrollView that keeps its gestures when nested inside another scrolling container.
 */
package com.cysaren.app.utilitis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 子滚动视图
 */
public class ChildScrollView extends ScrollView {
    public ChildScrollView(Context context) {
        this(context, null);
    }

    public ChildScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChildScrollView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Tells the parent not to intercept on every intercept check, before the superclass
        // decides.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(event);
    }
}
