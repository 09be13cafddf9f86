package com.cysaren.cz.columns.rhyme;

import android.view.View;

import com.cysaren.cz.R;

/**
 * Previous button of rhymeMain: the line before the current one, or without lines a twentieth of
 * the video back.
 */
public final class RhymePrevClickListener implements View.OnClickListener {
    public final rhymeMain main;

    public RhymePrevClickListener(rhymeMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        rhymeMain rhyme = this.main;
        if (rhyme.itemCount <= 0) {
            int currentPosition = rhyme.videoView.getCurrentPosition();
            rhyme.playButton.setImageResource(R.drawable.ic_pause);
            rhyme.playButton.setTag(0);
            rhyme.videoView.seekTo(currentPosition - rhyme.videoView.duration / 20);
            return;
        }
        // On the first line the click does nothing.
        if (rhyme.currentIndex - 1 >= 0) {
            rhymeMain.playItem(rhyme, rhyme.currentIndex - 1);
        }
    }
}
