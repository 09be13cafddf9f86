/*
 * Runs one of two layout follow-ups for an exerType5 page. Mode 0 stores the drag area's height in
 * currentIndex and its width in exerciseState. Any other mode calls exerType5.fitTextToWidth on
 * the parent LinearLayout of each blank view.
 */
package com.cysaren.cz.columns.exercise;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class ExerLayoutRunnable implements Runnable {
    public final int mode;
    public final exerType5 owner;

    public ExerLayoutRunnable(exerType5 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // getHeight and getWidth return 0 until the view has been laid out, so this mode
                // gives real sizes only when run after layout.
                owner.currentIndex = owner.dragArea.getHeight();
                owner.exerciseState = owner.dragArea.getWidth();
                break;
            default:
                exerType5 owner = this.owner;
                final int blankCount = owner.blankViews.size();
                for (int blankIndex = 0; blankIndex < blankCount; ++blankIndex) {
                    TextView blankView = (TextView) owner.blankViews.get(blankIndex);
                    exerType5.fitTextToWidth((LinearLayout) blankView.getParent());
                }
                break;
        }
    }
}
