/*
 * A click plays the activity's click sound, then navigates to the unit-list destination; the
 * WordList is used only to reach its activity.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.R;

/**
 * Back from the word list to the unit list.
 */
public final class WordListBackClickListener implements View.OnClickListener {
    public final WordList wordList;

    public WordListBackClickListener(WordList wordList) {
        this.wordList = wordList;
    }

    @Override
    public void onClick(View view) {
        wordList.activity.playClickSound();
        wordList.activity.navController.navigate(R.id.id_wordunit);
    }
}
