/*
 * Holds the two text views and the play icon of one list row; all three fields are public and
 * start out null.
 */
package app.phonetic.listeners;

import android.widget.ImageView;
import android.widget.TextView;

public final class PhoneticItemViewHolder {

    public TextView wordText, pinyinText;
    public ImageView playIcon;
}
