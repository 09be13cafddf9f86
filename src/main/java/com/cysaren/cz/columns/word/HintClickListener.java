/*
 * Reveals the hint for WordExercise1's current question and restarts its timer, adding one to both
 * star counters.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

public final class HintClickListener implements View.OnClickListener {

    public final WordExercise1 wordExercise;

    public HintClickListener(WordExercise1 wordExercise) {

        this.wordExercise = wordExercise;
    }

    @Override
    public void onClick(View view) {

        // This runs only while the tips view still shows its placeholder prompt, so taps after the
        // hint is shown change nothing.
        if (wordExercise.tipsView.getText().equals("点击提示")) {

            ++wordExercise.answerStars1;
            ++wordExercise.answerStars2;

            String hint = wordExercise.currentQuestion.fileName;
            if (hint == null) hint = "";

            // Shows the text after the first '^'; for "a^b" that is "b", and with no '^' indexOf
            // returns -1, so the whole string is shown.
            wordExercise.tipsView.setText(hint.substring(hint.indexOf("^") + 1));

            wordExercise.timer.cancel();
            wordExercise.timer.start();
        }
    }
}
