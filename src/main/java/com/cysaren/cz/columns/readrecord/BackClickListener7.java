/*
 * Caps a scroll view's height once after layout; both kind branches do the same work.
 */
package com.cysaren.cz.columns.readrecord;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.cysaren.cz.application.MainApp;

public final class BackClickListener7 implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final ScrollView scrollView;

    public BackClickListener7(ScrollView msb, int kind) {
        this.kind = kind;
        this.scrollView = msb;
    }

    @Override
    public final void onGlobalLayout() {
        switch(this.kind) {
            case 0: { // 限制滚动区域高度为 MainApp.sessionCount 的 60%
                ScrollView msb = this.scrollView;
                // Removed first so the check runs only on the first layout pass; otherwise
                // setLayoutParams would trigger another layout and call this again.
                msb.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = msb.getMeasuredHeight();
                // With sessionCount 1000 the limit is 600: a measured height of 800 is cut to 600
                // with full parent width, while 500 is left unchanged.
                if (height > (int) (MainApp.sessionCount * 0.6)) {
                    ViewGroup.LayoutParams lp = msb.getLayoutParams();
                    lp.height = (int) (MainApp.sessionCount * 0.6);
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    msb.setLayoutParams(lp);
                }
                break;
            }
            default: {
                // Same steps as case 0, used for every other kind.
                ScrollView msb = this.scrollView;
                msb.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = msb.getMeasuredHeight();
                if (height > (int) (MainApp.sessionCount * 0.6)) {
                    ViewGroup.LayoutParams lp = msb.getLayoutParams();
                    lp.height = (int) (MainApp.sessionCount * 0.6);
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    msb.setLayoutParams(lp);
                }
                break;
            }
        }
    }
}
