/*
 * Starts a practice session from WordList. Nothing happens if a popup is open or adManager has no
 * last unit; otherwise it stops the activity's playback and launches a new PracticeLauncher.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.application.MainApp;

public final class StartPracticeClickListener implements View.OnClickListener {

    public final WordList wordList;

    public StartPracticeClickListener(WordList wordList) {

        this.wordList = wordList;
    }

    @Override
    public void onClick(View view) {

        if (wordList.popupWindow != null || MainApp.adManager.lastUnit == null) return;

        wordList.activity.stopPlayback();
        new PracticeLauncher(wordList.activity).launch();
    }
}
