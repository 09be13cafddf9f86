package adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Row of the letter unit grid (item_smallunit): cover, lock strip and name. */
public final class ImageHolder {
    public ImageView image;
    public LinearLayout lockLayout;
    public TextView nameText;
}
