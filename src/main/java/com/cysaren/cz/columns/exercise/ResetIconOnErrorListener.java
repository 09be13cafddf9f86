/*
 * MediaPlayer error listener that, after a playback error, puts its ImageView back to the
 * ic_playdd image and sets the view's tag to Integer 0, so code reading that tag sees 0.
 */
package com.cysaren.cz.columns.exercise;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.cysaren.cz.R;

public final class ResetIconOnErrorListener implements MediaPlayer.OnErrorListener {
    public final int mode;
    public final ImageView imageView;

    public ResetIconOnErrorListener(ImageView imageView, int mode) {
        this.mode = mode;
        this.imageView = imageView;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        switch (mode) {
            case 0:
                {
                    Integer tag = 0;
                    ImageView imageView = this.imageView;
                    imageView.setTag(tag);
                    imageView.setImageResource(R.drawable.ic_playdd);
                    // Returning false tells MediaPlayer the error was not handled, so the player
                    // then calls its OnCompletionListener if one is set.
                    return false;
                }
            default:
                {
                    Integer tag = 0;
                    ImageView imageView = this.imageView;
                    imageView.setTag(tag);
                    imageView.setImageResource(R.drawable.ic_playdd);
                    return false;
                }
        }
    }
}
