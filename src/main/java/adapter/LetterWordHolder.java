package adapter;

import android.widget.ImageView;
import android.widget.TextView;

/** Row of the letter word list (item_letterwords). */
public final class LetterWordHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
}
