/*
 * Holds the views of one unit-list row in public fields so the code that binds a row can find each
 * view without looking it up again; it carries no logic.
 */
package com.cysaren.cz.columns.readrecord;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.app.utilitis.ColumnView;

/**
 * 单元列表项的视图
 */
public final class UnitViewHolder {

    public TextView titleView;
    public ColumnView columnView;
    public TextView wordView;
    public TextView countView;
    public TextView statusView;
    public TextView levelView;
    public TextView progressView;
    public TextView hintView;
    public ImageView iconView;
    public FrameLayout container;
}
