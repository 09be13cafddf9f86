package com.cysaren.cz.columns.exercise;

import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cysaren.cz.application.MainApp;

/**
 * One-shot layout listener for the cloze passage (type 16): a passage taller than 60% of the
 * screen height (MainApp.sessionCount) is capped at that height and scrolls inside itself. Kind 0
 * and every other kind apply the same cap.
 */
public final class MenuClickListener4 implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final TextView textView;

    public MenuClickListener4(TextView textView, int kind) {
        this.kind = kind;
        this.textView = textView;
    }

    @Override
    public final void onGlobalLayout() {
        TextView view = this.textView;
        // Removed first so the relayout below does not run this again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int cap = (int) (MainApp.sessionCount * 0.6);
        if (cap > 0 && view.getMeasuredHeight() > cap) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = cap;
            view.setLayoutParams(lp);
            view.setMovementMethod(new ScrollingMovementMethod());
        }
    }
}
