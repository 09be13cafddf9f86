/*
 * Holds a row's title, subtitle, icon and container views; onBitmap uses the icon and container.
 */
package syneNia;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ListeningViewHolder {
    public TextView titleView;
    public LinearLayout container;
    public ImageView iconView;
    public TextView subtitleView;
}
