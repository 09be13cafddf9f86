/*
 * Handles the next button: with a track list it moves to the following item, otherwise it skips
 * forward in the single clip by a twentieth of its duration.
 */
package com.cysaren.cz.columns.song;

import android.view.View;

import com.cysaren.cz.R;

public final class NextButtonClickListener implements View.OnClickListener {

    public final songMain main;

    public NextButtonClickListener(songMain videomain) {
        this.main = videomain;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        songMain videomain = this.main;
        // With no items the jump is duration / 20, e.g. at 3000 ms in a 60000 ms clip it seeks to
        // 6000; the button shows the pause icon, tagged 0.
        if (videomain.itemCount <= 0) {
            int currentPosition = videomain.videoView.getCurrentPosition();
            videomain.playButton.setImageResource(R.drawable.ic_pause);
            videomain.playButton.setTag(0);
            videomain.videoView.seekTo(currentPosition + (videomain.videoView.duration / 20));
            return;
        }
        int index = videomain.currentIndex;
        int nextIndex = index + 1;
        // On the last item nothing happens, with no wrap-around.
        if (nextIndex < videomain.trackList.getCount()) {
            songMain.playItem(videomain, nextIndex);
        }
    }
}
