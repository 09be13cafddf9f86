/*
 * Moves the pager one page forward on click, with a click sound, unless the page list is unset or
 * already on its last page.
 */
package com.cysaren.cz.columns.diandu;

import android.view.View;
import android.widget.ImageView;

/**
 * The right arrow of the page viewer: shows the next page.
 */
public final class NextPageClickListener implements View.OnClickListener {
    public final trackFragment fragment;
    public final ImageView arrow;

    public NextPageClickListener(trackFragment fragment, ImageView arrow) {
        this.fragment = fragment;
        this.arrow = arrow;
    }

    @Override
    public void onClick(View view) {
        int current = fragment.pager.getCurrentItem();
        // With three pages the last index is 2, so a click while on page 2 does nothing.
        if (fragment.pageViews != null && current < fragment.pageViews.size() - 1) {
            fragment.activity.playClickSound();
            fragment.pager.setCurrentItem(current + 1);
        }
    }
}
