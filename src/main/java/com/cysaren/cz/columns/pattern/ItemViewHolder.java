/*
 * Groups the child views of one pattern item row: a layout, three text views and six image views.
 * It has fields only and no logic.
 */
package com.cysaren.cz.columns.pattern;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder {
    public LinearLayout layout;
    public ImageView ivIcon;
    public TextView tvCaption;
    public TextView tvLabel;
    public TextView tvText;
    public ImageView ivPlayPause;
    public ImageView ivRecord;
    public ImageView ivStatus;
    public ImageView ivNext;
    public ImageView ivShield4;
}
