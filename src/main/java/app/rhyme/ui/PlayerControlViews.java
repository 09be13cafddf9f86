/*
 * Plain holder for the views of a player control bar: the bar layout, the time, title and record
 * text, and the icon buttons. It has no behaviour of its own.
 */
package app.rhyme.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PlayerControlViews {
    public LinearLayout controlBar;
    public TextView timeText;
    public TextView titleText;
    public TextView recordLabel;
    public ImageView prevButton;
    public ImageView playIcon;
    public ImageView nextButton;
    public ImageView recordIcon;
    public ImageView menuIcon;
}
