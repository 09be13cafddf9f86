/*
 * Toggles play and pause on the video screen, keeping the state in the play button's own tag. Each
 * branch changes the icon, the tag and the video view together, so the next click reads the new
 * state.
 */
package com.cysaren.cz.columns.video;

import android.view.View;

import com.cysaren.cz.R;

public final class BlankClickListener implements View.OnClickListener {
    public final videoMain main;

    public BlankClickListener(videoMain videomain) {
        this.main = videomain;
    }

    // Tag of the play button: -1 finished, 0 playing, 1 paused
    @Override
    public void onClick(final View v) {
        final int intValue = (int) v.getTag();
        // Boxed 0 is the "playing" tag, and both branches that start playback set it.
        final Integer value = 0;
        final videoMain videomain = this.main;
        if (intValue == -1) {
            videomain.playButton.setImageResource(R.drawable.ic_pause);
            videomain.playButton.setTag(value);
            // With no items, a finished video is rewound and played from the start.
            if (videomain.itemCount <= 0) {
                videomain.videoView.seekTo(0);
                videomain.videoView.start();
                return;
            }
            // With items present, a finished video restarts from the first entry through
            // selectTrack instead of a plain seek.
            videoMain.selectTrack(videomain, 0);
            videomain.videoView.start();
            return;
        }
        if (intValue == 0) {
            videomain.playButton.setImageResource(R.drawable.ic_bottom_play);
            // Tag 1 makes the next click take the resume branch below.
            videomain.playButton.setTag(Integer.valueOf(1));
            videomain.videoView.pause();
            return;
        }
        // Any other tag value falls through, and the click then changes nothing.
        if (intValue == 1) {
            videomain.recordDone = false;
            videomain.playButton.setImageResource(R.drawable.ic_pause);
            videomain.playButton.setTag(value);
            videomain.videoView.start();
        }
    }
}
