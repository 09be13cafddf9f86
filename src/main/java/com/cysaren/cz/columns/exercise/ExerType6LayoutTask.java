package com.cysaren.cz.columns.exercise;

import android.widget.TextView;

/**
 * Mode 0 records dragLayout's size (height in blankCount, width in totalBlanks), the bounds a
 * dragged chip stays within. Any other mode runs once the question cells are measured: the first
 * blank's text size becomes the largest size, and every blank is fitted to its row.
 */
public final class ExerType6LayoutTask implements Runnable {
    public final int mode;
    public final exerType6 owner;

    public ExerType6LayoutTask(exerType6 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        exerType6 owner = this.owner;
        switch (mode) {
            case 0:
                owner.blankCount = owner.dragLayout.getHeight();
                owner.totalBlanks = owner.dragLayout.getWidth();
                break;
            default:
                if (owner.blankViews == null || owner.blankViews.isEmpty()) {
                    return;
                }
                owner.maxTextSize = ((TextView) owner.blankViews.get(0)).getTextSize();
                for (int i = 0; i < owner.blankViews.size(); i++) {
                    owner.fitTextSize((TextView) owner.blankViews.get(i));
                }
                break;
        }
    }
}
