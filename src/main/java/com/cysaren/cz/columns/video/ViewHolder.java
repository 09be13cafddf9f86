/*
 * Holds references to one list row's icon, text and thumbnail views for reuse.
 */
package com.cysaren.cz.columns.video;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public TextView durationView;
    public TextView authorView;
    public ImageView thumb;
}
