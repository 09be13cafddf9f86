/*
 * Holds the views of one unit-list row: a title, two panels, a word label and several icons.
 * ProxyPlayOrCacheListener hands readIcon to playback, and RecordPermissionListener hands
 * secondPlayIcon to the permission callback.
 */
package app.phonetic.listeners;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PlayerViewHolder {
    public TextView titleLabel;
    public LinearLayout firstPanel;
    public ImageView firstHintIcon;
    public TextView wordLabel;
    public LinearLayout secondPanel;
    public ImageView firstPlayIcon;
    public ImageView secondPlayIcon;
    public ImageView thirdPlayIcon;
    public ImageView fourthPlayIcon;
    public ImageView readIcon;
    public ImageView fifthPlayIcon;
    public ImageView sixthPlayIcon;
}
