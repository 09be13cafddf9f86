/*
 * Holder for a chat row's views, kept as the row view's tag so that handlers can read its
 * textView.
 */
package app.translate.listeners;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

public final class ItemViewHolder {
    public LinearLayout container;
    public TextView textView;
    public Space spacer;
    public ImageView icon,actionIcon;
    public Space divider;
}
