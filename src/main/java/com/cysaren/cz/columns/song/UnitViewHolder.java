/*
 * Caches the title, subtitle, container and icon views of one unit list row, with no behavior.
 */
package com.cysaren.cz.columns.song;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class UnitViewHolder {
    public TextView title;
    public TextView subtitle;
    public LinearLayout container;
    public ImageView icon;
}
