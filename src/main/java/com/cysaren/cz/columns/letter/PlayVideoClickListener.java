package com.cysaren.cz.columns.letter;

import android.view.View;

/**
 * Starts the word video of the letter page and hides its play overlay.
 */
public final class PlayVideoClickListener implements View.OnClickListener {
    public final LetterMain letterMain;

    public PlayVideoClickListener(LetterMain letterMain) {
        this.letterMain = letterMain;
    }

    @Override
    public void onClick(View view) {
        letterMain.wordVideo.start();
        letterMain.playVideoImage2.setVisibility(View.GONE);
    }
}
