/*
 * Groups the views of one row in public fields: a container layout, three text views and two image
 * views, with no logic.
 */
package com.cysaren.cz.columns.diandu;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder {
    public LinearLayout container;
    public TextView titleView;
    public TextView detailView;
    public TextView timeView;
    public ImageView iconView;
    public ImageView arrowView;
}
