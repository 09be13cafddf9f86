package com.cysaren.cz.columns.letter;

import android.view.View;

/**
 * A tap on the letter page's picture spins it (when the setting allows).
 */
public final class WordClickListener implements View.OnClickListener {
    public final LetterMain letterMain;

    public WordClickListener(LetterMain letterMain) {
        this.letterMain = letterMain;
    }

    @Override
    public void onClick(View view) {
        LetterMain.animateWordFlip(letterMain);
    }
}
