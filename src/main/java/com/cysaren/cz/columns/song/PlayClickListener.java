package com.cysaren.cz.columns.song;

import android.view.View;

import com.cysaren.cz.R;

/**
 * Play button of songMain. Its tag is the state: -1 finished, 0 playing, 1 paused.
 */
public final class PlayClickListener implements View.OnClickListener {
    public final songMain main;

    public PlayClickListener(songMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        int state = (Integer) v.getTag();
        songMain song = this.main;
        if (state == -1) {
            // Finished: play again from the start, from the first line when there are lines.
            song.playButton.setImageResource(R.drawable.ic_pause);
            song.playButton.setTag(0);
            if (song.itemCount > 0) {
                songMain.playItem(song, 0);
            } else {
                song.videoView.seekTo(0);
            }
            song.videoView.start();
        } else if (state == 0) {
            song.playButton.setImageResource(R.drawable.ic_bottom_play);
            song.playButton.setTag(1);
            song.videoView.pause();
        } else if (state == 1) {
            song.pendingScore = false;
            song.playButton.setImageResource(R.drawable.ic_pause);
            song.playButton.setTag(0);
            song.videoView.start();
        }
    }
}
