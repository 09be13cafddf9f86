package com.cysaren.cz.columns.ganhuo;

import android.media.MediaPlayer;

import com.cysaren.cz.R;

/**
 * End of a full-screen lesson: kind 0 the video, 1 the audio. The seek bar is set to the end and
 * the play button shows play (tag 1), so the next tap plays the lesson again.
 */
public final class FullScreenCompletionListener implements MediaPlayer.OnCompletionListener {
    public final FullScreenClass activity;
    public final int kind;

    public FullScreenCompletionListener(FullScreenClass activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (activity.isFinishing()) {
            return;
        }
        int duration = kind == 0 ? activity.videoView.duration : mediaPlayer.getDuration();
        FullScreenClass.updateSeekBar(activity, duration, duration);
        activity.playButton.setImageResource(R.drawable.ic_play_accent);
        activity.playButton.setTag(1);
    }
}
