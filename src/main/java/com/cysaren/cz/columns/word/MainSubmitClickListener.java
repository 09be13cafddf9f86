/*
 * Adds WordMain's current word to the error book through ErrorBookRequest and keeps the returned
 * value in wordMain.requestTag.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;

public final class MainSubmitClickListener implements View.OnClickListener {

    public final WordMain wordMain;

    public MainSubmitClickListener(WordMain wordMain) {

        this.wordMain = wordMain;
    }

    @Override
    public void onClick(View view) {

        // A lastPage of zero or below sends nothing; every id is sent as a string, with the unit
        // and book ids taken from MainApp.adManager.
        if (wordMain.currentWord.lastPage > 0) {

            wordMain.requestTag = new ErrorBookRequest(wordMain.activity).addWordToBook(
                    String.valueOf(72), "0",
                    String.valueOf(wordMain.currentWord.lastPage),
                    String.valueOf(MainApp.adManager.lastUnit._id), String.valueOf(MainApp.adManager.bookId));
        }
    }
}
