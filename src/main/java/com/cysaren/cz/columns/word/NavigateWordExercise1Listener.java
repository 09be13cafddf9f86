/*
 * Click handler that stops the shared activity's playback, then navigates to the id_wordexercise1
 * destination through the activity's navController.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.R;

public final class NavigateWordExercise1Listener implements View.OnClickListener {
    public final WordExercise2 wordExercise;

    public NavigateWordExercise1Listener(WordExercise2 wordExercise) {
        this.wordExercise = wordExercise;
    }

    @Override
    public void onClick(View v) {
        wordExercise.activity.stopPlayback();
        wordExercise.activity.navController.navigate(R.id.id_wordexercise1);
    }
}
