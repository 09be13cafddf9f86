/*
 * Handles the next button of the first word exercise: it stops any playback on the host's
 * activity, then navigates to the word writing screen.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.R;

public final class WordExercise1NextClickListener implements View.OnClickListener {
    public final WordExercise1 host;

    public WordExercise1NextClickListener(WordExercise1 fragment) {
        this.host = fragment;
    }

    @Override
    public void onClick(View view) {
        this.host.activity.stopPlayback();
        this.host.activity.navController.navigate(R.id.id_wordwrite);
    }
}
