/*
 * Adds WordRead's current word to the error book through ErrorBookRequest and keeps the returned
 * value in wordRead.requestTag.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;

public final class ReadSubmitClickListener implements View.OnClickListener {

    public final WordRead wordRead;

    public ReadSubmitClickListener(WordRead wordRead) {

        this.wordRead = wordRead;
    }

    @Override
    public void onClick(View view) {

        // A lastPage of zero or below sends nothing; the unit id comes from wordRead.unitInfo, and
        // the book id comes from MainApp.adManager.
        if (wordRead.currentWord.lastPage > 0) {

            wordRead.requestTag = new ErrorBookRequest(wordRead.activity).addWordToBook(
                    String.valueOf(72), "0",
                    String.valueOf(wordRead.currentWord.lastPage),
                    String.valueOf(wordRead.unitInfo._id), String.valueOf(MainApp.adManager.bookId));
        }
    }
}
