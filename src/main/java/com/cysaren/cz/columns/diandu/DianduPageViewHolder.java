/*
 * Holds one grid cell's icon image and title text views.
 */
package com.cysaren.cz.columns.diandu;

import android.widget.ImageView;
import android.widget.TextView;

public final class DianduPageViewHolder{
    public ImageView icon;
    public TextView title;
}
