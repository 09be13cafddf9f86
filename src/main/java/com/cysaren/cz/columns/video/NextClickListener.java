/*
 * Next-button handler for videoMain: with an empty track list it jumps ahead by a twentieth of the
 * duration, otherwise it selects the following track.
 */
package com.cysaren.cz.columns.video;

import android.view.View;

import com.cysaren.cz.R;

public final class NextClickListener implements View.OnClickListener {
    public final videoMain main;

    public NextClickListener(videoMain activity) {
        this.main = activity;
    }

    @Override
    public void onClick(View view) {
        videoMain activity = this.main;
        if(activity.itemCount<=0) {
            int offset = activity.videoView.getCurrentPosition();
            activity.playButton.setImageResource(R.drawable.ic_pause);
            activity.playButton.setTag(0);
            // duration / 20 is 5%, so a 200000 ms video jumps 10000 ms.
            activity.videoView.seekTo(offset + activity.videoView.duration / 20);
            return;
        }
        // On the last row nothing happens.
        if (activity.playingIndex + 1 < activity.trackListView.getCount()) {
            videoMain.selectTrack(activity, activity.playingIndex + 1);
        }
    }
}
