/*
 * Handles the end of playback on the word main screen, in one of two modes fixed at construction.
 * Mode 0, for word audio, resets the icon whose id is the host's currentStep. If storagePath holds
 * a task, it then calls that task's restartPlayback. Any other mode, for the video, restores the
 * play icon and label and shows the word image in place of the video view. Both modes do nothing
 * once the host's stopped flag is set.
 */
package com.cysaren.cz.columns.word;

import app.sheet.state.DispatchTask;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.BaseMainFragment;

public final class WordMainCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int mode;
    public final WordMain host;

    public WordMainCompletionListener(WordMain main, int mode) {
        this.mode = mode;
        this.host = main;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        switch (this.mode) {
            case 0: {
                if(this.host.stopped) {
                    break;
                }
                // When the player or root view is missing, only the icon reset is skipped, and the
                // stored task still runs.
                if(!(player == null || this.host.rootView == null)) {
                    final View rootLayout = this.host.rootView.findViewById(this.host.currentStep);
                    if(rootLayout instanceof ImageView) {
                        BaseMainFragment.setImageLevelIfCached((ImageView)rootLayout);
                    }
                }
                final DispatchTask autoPlayTask = this.host.storagePath;
                if(autoPlayTask != null) {
                    autoPlayTask.restartPlayback();
                }
                break;
            }
            default: {
                if(this.host.stopped) {
                    break;
                }
                // The icon gets explicit bounds of App_size_dp20 on both sides, because
                // setCompoundDrawables draws a drawable at the bounds it already has.
                final Drawable drawable = this.host.getResources().getDrawable(R.drawable.ic_play_video);
                drawable.setBounds(
                    0,
                    0,
                    this.host.getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                    this.host.getResources().getDimensionPixelSize(R.dimen.App_size_dp20)
                );
                this.host.playVideoButton.setCompoundDrawables(
                    drawable,
                    null,
                    null,
                    null
                );
                this.host.playVideoButton.setText("播放视频");
                this.host.wordImage.setVisibility(View.VISIBLE);
                this.host.videoView.setVisibility(View.GONE);
                break;
            }
        }
    }
}
