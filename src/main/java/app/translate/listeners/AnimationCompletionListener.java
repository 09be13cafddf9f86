/*
 * Resets a frame animation when media playback ends: on completion it shows the first frame and
 * stops the AnimationDrawable, and does nothing if the drawable is null.
 */
package app.translate.listeners;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

public final class AnimationCompletionListener implements MediaPlayer.OnCompletionListener {

    public final int mode;
    public final AnimationDrawable drawable;

    public AnimationCompletionListener(AnimationDrawable drawable, int mode) {
        this.mode = mode;
        this.drawable = drawable;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (mode) {
            case 0:
                AnimationDrawable animationDrawable = this.drawable;
                if (animationDrawable != null) {
                    // Selecting frame 0 before stopping leaves the view on its first frame instead
                    // of the frame where playback happened to be.
                    animationDrawable.selectDrawable(0);
                    animationDrawable.stop();
                    return;
                }
                return;
            default:
                AnimationDrawable animationDrawable2 = this.drawable;
                if (animationDrawable2 != null) {
                    animationDrawable2.selectDrawable(0);
                    animationDrawable2.stop();
                }
        }
    }
}
