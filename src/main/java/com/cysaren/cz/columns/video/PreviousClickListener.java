/*
 * Previous-button handler for videoMain: with an empty track list it steps back by a twentieth of
 * the duration, otherwise it selects the track before the playing one.
 */
package com.cysaren.cz.columns.video;

import android.view.View;

import com.cysaren.cz.R;

public final class PreviousClickListener implements View.OnClickListener {
    public final videoMain main;

    public PreviousClickListener(videoMain activity) {
        this.main = activity;
    }

    @Override
    public void onClick(View view) {
        videoMain activity = this.main;
        if(activity.itemCount<=0) {
            int offset = activity.videoView.getCurrentPosition();
            activity.playButton.setImageResource(R.drawable.ic_pause);
            activity.playButton.setTag(0);
            // The step is the same 5% that NextClickListener uses, taken backward from the current
            // position.
            activity.videoView.seekTo(offset - activity.videoView.duration / 20);
            return;
        }
        int index = activity.playingIndex;
        // At the first track nothing happens.
        if (index - 1 >= 0) {
            videoMain.selectTrack(activity, index-1);
        }
    }
}
