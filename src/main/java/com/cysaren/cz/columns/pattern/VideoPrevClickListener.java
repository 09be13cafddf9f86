/*
 * Steps the follow screen back one item. With no items, it rewinds the video by a twentieth of its
 * duration instead.
 */
package com.cysaren.cz.columns.pattern;

import android.view.View;

import com.cysaren.cz.R;

public final class VideoPrevClickListener implements View.OnClickListener {
    public final patternFollow fragment;

    public VideoPrevClickListener(patternFollow fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        patternFollow follow = this.fragment;
        if (follow.itemCount <= 0) {
            int currentPos = follow.videoView.getCurrentPosition();
            follow.ibtnPlayPause.setImageResource(R.drawable.ic_pause);
            follow.ibtnPlayPause.setTag(0);
            // With a duration of 60000 ms, this seeks 3000 ms back from the current position.
            follow.videoView.seekTo(currentPos - (follow.videoView.duration / 20));
            return;
        }

        int nextIndex = follow.currentDisplayIndex - 1;
        // Nothing happens at the first item, where nextIndex would be -1.
        if (nextIndex >= 0) {
            patternFollow.playItem(follow, nextIndex);
        }
    }
}
