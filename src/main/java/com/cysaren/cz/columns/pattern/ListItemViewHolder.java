/*
 * Groups the layout, two text views and the icon of one list row. It has fields only and no
 * behaviour.
 */
package com.cysaren.cz.columns.pattern;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ListItemViewHolder {
    public LinearLayout layout;
    public TextView tvTitle;
    public TextView tvCaption;
    public ImageView ivIcon;
}
