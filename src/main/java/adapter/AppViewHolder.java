/*
 * Plain holder with public fields for the views of one app market row; they stay null until the
 * code building the row assigns them.
 */
package adapter;

import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysaren.app.utilitis.PagerIndicator;

/** Row of the app market list (item_marketapp). */
public final class AppViewHolder {
    public TextView title;
    public ViewPager pager;
    public PagerIndicator indicator;
    public Button rightButton;
    public Button moreButton;
    public Button marketButton;
    public TextView subtitle;
}
