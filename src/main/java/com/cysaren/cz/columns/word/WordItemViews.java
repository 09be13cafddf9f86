/*
 * Plain holder of references to the title, progress, status, icon, count and text views of one
 * word item, with no behavior of its own.
 */
package com.cysaren.cz.columns.word;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class WordItemViews {
    public TextView titleView;
    public ProgressBar progressBar;
    public TextView statusText;
    public FrameLayout progressContainer;

    public ImageView iconImage, statusIcon;
    public TextView countText, subtitleView, extraView;
    public TextView nextUnitButton;

}
