/*
 * Adds the current word to the error book when it has a positive lastPage, passing lastPage, the
 * unit id and the book id as text after the fixed "72" and "0", and keeps the returned request in
 * requestTag.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;

public final class WordExercise1RequestListener implements View.OnClickListener {
    public final WordExercise1 exercise;

    public WordExercise1RequestListener(WordExercise1 wordExercise1) {
        exercise = wordExercise1;
    }

    @Override
    public void onClick(View view) {
        if (exercise.currentWord.lastPage > 0) {
            exercise.requestTag = new ErrorBookRequest(exercise.activity).addWordToBook("72", "0", String.valueOf(exercise.currentWord.lastPage), String.valueOf(exercise.unitInfo._id), String.valueOf(MainApp.adManager.bookId));
        }
    }
}
