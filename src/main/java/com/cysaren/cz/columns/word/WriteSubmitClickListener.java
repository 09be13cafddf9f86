/*
 * Adds WordWrite's current word to the error book through ErrorBookRequest and keeps the returned
 * value in wordWrite.requestTag.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;

public final class WriteSubmitClickListener implements View.OnClickListener {

    public final WordWrite wordWrite;

    public WriteSubmitClickListener(WordWrite wordWrite) {

        this.wordWrite = wordWrite;
    }

    @Override
    public void onClick(View view) {

        // A lastPage of zero or below sends nothing; the unit id comes from wordWrite.unitInfo,
        // and the book id comes from MainApp.adManager.
        if (wordWrite.currentWord.lastPage > 0) {

            wordWrite.requestTag = new ErrorBookRequest(wordWrite.activity).addWordToBook(
                    String.valueOf(72), "0",
                    String.valueOf(wordWrite.currentWord.lastPage),
                    String.valueOf(wordWrite.unitInfo._id), String.valueOf(MainApp.adManager.bookId));
        }
    }
}
