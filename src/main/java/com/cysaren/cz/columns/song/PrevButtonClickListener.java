/*
 * Handles the previous button: with a track list it steps back one item, otherwise it rewinds the
 * single clip by a twentieth of its duration.
 */
package com.cysaren.cz.columns.song;

import android.view.View;

import com.cysaren.cz.R;

public final class PrevButtonClickListener implements View.OnClickListener {

    public final songMain main;

    public PrevButtonClickListener(songMain videomain) {
        this.main = videomain;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        songMain videomain = this.main;
        if (videomain.itemCount <= 0) {
            int currentPosition = videomain.videoView.getCurrentPosition();
            videomain.playButton.setImageResource(R.drawable.ic_pause);
            videomain.playButton.setTag(0);
            // E.g. at 2000 ms in a 60000 ms clip the target is -1000, and that value goes to
            // seekTo as it is.
            videomain.videoView.seekTo(currentPosition - (videomain.videoView.duration / 20));
            return;
        }
        int index = videomain.currentIndex;
        int prevIndex = index - 1;
        // At the first item nothing happens.
        if (prevIndex >= 0) {
            songMain.playItem(videomain, prevIndex);
        }
    }
}
