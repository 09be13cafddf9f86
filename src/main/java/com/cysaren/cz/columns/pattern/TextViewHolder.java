/*
 * Holds the title and subtitle text views of a single list row.
 */
package com.cysaren.cz.columns.pattern;

import android.widget.TextView;

public final class TextViewHolder {
    public TextView titleView;
    public TextView subtitleView;
}
