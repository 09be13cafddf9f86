package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;

public final class WordExercise2ClickListener implements View.OnClickListener {
    public final WordExercise2 wordExercise;

    public WordExercise2ClickListener(WordExercise2 wordExercise) {
        this.wordExercise = wordExercise;
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent for a word id of 0 or below. Every argument, including the fixed 72,
        // is passed as a string.
        if (wordExercise.progress.lastPage > 0) {
            wordExercise.currentWord = (new ErrorBookRequest(wordExercise.activity)).addWordToBook(String.valueOf(72), "0", String.valueOf(wordExercise.progress.lastPage), String.valueOf(wordExercise.unitInfo._id), String.valueOf(MainApp.adManager.bookId));
        }
    }
}
