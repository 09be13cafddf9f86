/*
 * Groups one card's icon, title and subtitle views together.
 */
package com.cysaren.cz.columns;

import android.widget.ImageView;
import android.widget.TextView;

public final class CardViewHolder {
    public ImageView icon;
    public TextView titleView;
    public TextView subtitleView;
}
