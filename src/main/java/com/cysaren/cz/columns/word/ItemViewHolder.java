/*
 * Plain holder for one row's five image views and two text views; it has no behaviour of its own.
 */
package com.cysaren.cz.columns.word;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {

    public ImageView iconView1;
    public ImageView iconView2;
    public ImageView iconView3;
    public ImageView iconView4;
    public ImageView iconView5;
    public TextView textView1;
    public TextView textView2;
}
