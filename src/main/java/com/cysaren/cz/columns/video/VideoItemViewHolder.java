/*
 * Plain holder of the view references for one video list row; it has no behaviour of its own.
 */
package com.cysaren.cz.columns.video;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class VideoItemViewHolder {
    public ImageView checkView;
    public TextView durationView;
    public ImageView iconView;
    public LinearLayout itemContainer;
    public TextView nameView;
    public ImageView playIconView;
    public ImageView recordIconView;
    public ImageView thumbnailView;
    public TextView titleView;
    public ImageView ivShield4;
}
