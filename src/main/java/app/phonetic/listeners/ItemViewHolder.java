/*
 * Holds the layout, title, subtitle and icon views of one list row so they are looked up once and
 * reused.
 */
package app.phonetic.listeners;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder {
    public LinearLayout layout;
    public TextView title;
    public TextView subtitle;
    public ImageView icon;
}
