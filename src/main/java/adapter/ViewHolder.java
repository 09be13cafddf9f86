/*
 * Plain holder for one list row's icon, title and subtitle views.
 */
package adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
}
