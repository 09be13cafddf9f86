package adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

/** Row of a letter list (item_letters): the letter and its lock strip. */
public final class LetterViewHolder {
    public TextView label;
    public LinearLayout container;
}
