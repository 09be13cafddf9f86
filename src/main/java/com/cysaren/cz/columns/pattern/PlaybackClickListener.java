/*
 * Handles the follow screen's advance button. With no items it skips the video ahead; otherwise it
 * plays the next entry in the item list.
 */
package com.cysaren.cz.columns.pattern;

import android.view.View;

import com.cysaren.cz.R;

public final class PlaybackClickListener implements View.OnClickListener {
    public final patternFollow follow;
    public PlaybackClickListener(patternFollow follow) {
        this.follow = follow;
    }

    @Override
    public void onClick(View arg0) {
        patternFollow main = follow;
        if (main.itemCount <= 0) {
            int seek = main.videoView.getCurrentPosition();
            main.ibtnPlayPause.setImageResource(R.drawable.ic_pause);
            main.ibtnPlayPause.setTag(0);
            // Skips forward by a twentieth of the duration, so at 30000 ms of a 100000 ms video it
            // seeks to 35000; tag 0 marks the button as showing pause.
            main.videoView.seekTo(seek + main.videoView.duration / 20);
            return;
        }

        int next = main.currentDisplayIndex + 1;
        // On the last item nothing happens, because next would be out of range.
        if (next < main.itemListView.getCount()) {
            patternFollow.playItem(main, next);
        }
    }

}
