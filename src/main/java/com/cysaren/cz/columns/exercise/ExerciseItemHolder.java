/*
 * Holds public, mutable references to the text views, an icon and a frame container of one
 * exercise item; the class has no behaviour of its own.
 */
package com.cysaren.cz.columns.exercise;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ExerciseItemHolder 是一个用于保存练习项视图的持有者类。
 */
public final class ExerciseItemHolder {
    public TextView typeView;

    public TextView contentView;

    public TextView statusView;

    public TextView wordView;

    public TextView translationView;

    public ImageView iconView;

    public TextView detailView;

    public TextView titleView;

    public FrameLayout container;

}
