/*
 * Plain holder of a lesson row's name, title and free-label texts, its container and its lock
 * icon.
 */
package com.cysaren.cz.columns.ganhuo;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 列表项视图持有者
 */
public final class LessonItemViewHolder
{
    public TextView nameView;
    public RelativeLayout itemLayout;
    public TextView titleView;
    public ImageView lockIcon;
    public TextView freeLabel;
}
