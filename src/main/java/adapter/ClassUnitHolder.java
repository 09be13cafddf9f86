/*
 * Plain holder with public fields for the views of one class unit row, all null until the row code
 * assigns them.
 */
package adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** Row of the class unit list (item_textbookunit). */
public final class ClassUnitHolder {
    public FrameLayout container;
    public ImageView cover;
    public ImageView playIcon;
    public TextView title;
    public TextView duration;
    public TextView time;
    public TextView freeLabel;
}
