package com.cysaren.cz.columns.danci;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

/**
 * The word book's study (0), follow-read (1) and spelling (2) buttons: the study mode is set and
 * the first word of the page shown opens in that mode.
 */
public final class WordBookModeClickListener implements View.OnClickListener {
    public final WordBook wordBook;
    public final int mode;

    public WordBookModeClickListener(WordBook wordBook, int mode) {
        this.wordBook = wordBook;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Nothing to study while the page is loading or the book is empty.
        if (wordBook.popupWindow != null || MainApp.adManager.lastUnit.m_wordlist == null
                || MainApp.adManager.lastUnit.m_wordlist.isEmpty()) {
            return;
        }
        wordBook.activity.playClickSound();
        MainApp.settings.timeout = mode;
        MainApp.adManager.lastUnit.StudyingIndex = (MainApp.adManager.lastUnit.StudyingPage - 1) * 20;
        if (mode == 1) {
            wordBook.activity.navController.navigate(R.id.id_wordread);
        } else if (mode == 2) {
            wordBook.activity.navController.navigate(R.id.id_wordwrite);
        } else {
            wordBook.activity.navController.navigate(R.id.id_wordmain);
        }
    }
}
