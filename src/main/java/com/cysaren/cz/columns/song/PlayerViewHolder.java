/*
 * Caches the views of one player list row in public fields and has no behavior; an adapter fills
 * these rather than finding each view again.
 */
package com.cysaren.cz.columns.song;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PlayerViewHolder {
    public LinearLayout itemContainer;
    public ImageView coverImage;
    public TextView timeText;
    public TextView nameText;
    public TextView durationText;
    public ImageView statusIcon;
    public ImageView playIcon;
    public ImageView completeIcon;
    public ImageView favoriteIcon;
    public ImageView ivShield4;
}
