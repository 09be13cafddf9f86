/*
 * Holds a row's child views, so DorralinAudioAdapter.getView looks them up once per inflated view
 * and reuses them when the view is recycled.
 */
package app.dorralin.audio;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表项视图持有者
 */
public final class ItemViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView favIcon;
    public ImageView extraIcon;
    public ImageView playIcon;
    public ImageView shareIcon;
    public ImageView starIcon;
    public ImageView actionIcon;
    public ImageView recordIcon;
    public LinearLayout itemLayout;
    public LinearLayout scoreLayout;
}
