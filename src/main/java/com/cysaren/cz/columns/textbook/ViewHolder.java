/*
 * Plain container for one row's frame, icon, arrow and four text views, filled and read by whoever
 * builds the row.
 */
package com.cysaren.cz.columns.textbook;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

    public final class ViewHolder {
        public FrameLayout container;
        public ImageView iconImage;
        public TextView titleText, durationText, subtitleText, hintText;
        public ImageView arrowImage;
    }
