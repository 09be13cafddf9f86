/*
 * Moves the pager one page back on click, with a click sound; on the first page the click does
 * nothing.
 */
package com.cysaren.cz.columns.diandu;

import android.view.View;
import android.widget.ImageView;

/**
 * The left arrow of the page viewer: shows the previous page.
 */
public final class PrevPageClickListener implements View.OnClickListener {
    public final trackFragment fragment;
    public final ImageView arrow;

    public PrevPageClickListener(trackFragment fragment, ImageView arrow) {
        this.fragment = fragment;
        this.arrow = arrow;
    }

    @Override
    public void onClick(View view) {
        int current = fragment.pager.getCurrentItem();
        // Item 0 is the first page, so only items 1 and up step back.
        if (current > 0) {
            fragment.activity.playClickSound();
            fragment.pager.setCurrentItem(current - 1);
        }
    }
}
