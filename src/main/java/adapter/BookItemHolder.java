package adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Row of the word book list (item_wordlist). */
public final class BookItemHolder {
    public ImageView playButton;
    public TextView wordText;
    public TextView meaningText;
    public LinearLayout starLayout;
    public ImageView wordImage;
}
