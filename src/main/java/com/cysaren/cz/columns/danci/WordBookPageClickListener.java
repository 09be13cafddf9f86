/*
 * Shifts the shared lastUnit.StudyingPage by step and reloads the word book, ignoring clicks while
 * popupWindow is set.
 */
package com.cysaren.cz.columns.danci;

import android.view.View;

import com.cysaren.cz.application.MainApp;

/**
 * The word book's previous (-1) and next (+1) page links.
 */
public final class WordBookPageClickListener implements View.OnClickListener {
    public final WordBook wordBook;
    public final int step;

    public WordBookPageClickListener(WordBook wordBook, int step) {
        this.wordBook = wordBook;
        this.step = step;
    }

    @Override
    public void onClick(View view) {
        if (wordBook.popupWindow != null) {
            return;
        }
        wordBook.activity.playClickSound();
        MainApp.adManager.lastUnit.StudyingPage += step;
        // Only the lower bound is kept here: page 1 with step -1 gives 0, which is reset to 1, and
        // no upper limit is checked.
        if (MainApp.adManager.lastUnit.StudyingPage < 1) {
            MainApp.adManager.lastUnit.StudyingPage = 1;
        }
        wordBook.loadWords();
    }
}
