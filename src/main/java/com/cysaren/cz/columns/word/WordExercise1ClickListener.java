/*
 * Scores a word exercise answer when next is pressed, keeps the better result on the current word
 * and uploads it, then uses the next button's label to go to the next word, the next exercise page
 * or the finish screen.
 */
package com.cysaren.cz.columns.word;

import com.cysaren.app.utilitis.MiscUtils;
import android.text.TextUtils;
import android.view.View;

import app.data.DownloadTask;
import android.widget.Toast;

import com.cysaren.cz.R;
import app.listeners.AppUtils;

public final class WordExercise1ClickListener implements View.OnClickListener {
    public final WordExercise1 exercise;

    public WordExercise1ClickListener(WordExercise1 wordExercise1) {
        exercise = wordExercise1;
    }

    @Override
    public void onClick(View view) {
        // The index only drops while above zero, so on the first word the same word reopens.
        if (view == exercise.prevButton) {
            exercise.activity.stopPlayback();
            if (exercise.unitInfo.StudyingIndex > 0) exercise.unitInfo.StudyingIndex--;

            exercise.activity.navController.navigate(R.id.id_wordmain);

        } else if (view == exercise.nextButton) {

            // A selectedIndex of -1 means no option was picked, so nothing is stopped or scored.
            if (exercise.selectedIndex == -1) {
                exercise.activity.playWrongSound();
                Toast.makeText(exercise.activity, "请选择正确选项。", Toast.LENGTH_LONG).show();
                return;
            }

            exercise.activity.stopPlayback();

            double score = 0;

            // The answer holds the chosen option's index as text.
            if (!TextUtils.isEmpty(exercise.currentQuestion.answer) && exercise.currentQuestion.answer.equals(String.valueOf(exercise.selectedIndex))) {
                score += 60;
            }
            // A matching answer gives 60 and the rest scales by the stars kept: answerStars1 = 5
            // and answerStars2 = 1 add 40 * 4 / 5 = 32, for 92 in all.
            score += (double) 40 * (exercise.answerStars1 - exercise.answerStars2) / exercise.answerStars1;
            int step = MiscUtils.getStarCount(score);

            // Page 0 stores into startPos and endPos, page 1 into anchor and highlight, and only
            // when the new step beats the stored one; the score is kept times ten, so 92 becomes
            // 920.
            switch (exercise.currentWord.pageIndex) {
                case 0: {
                    if (step > exercise.currentWord.startPos) {
                        exercise.currentWord.startPos = step;
                        exercise.currentWord.endPos = (int)Math.round(10 * score);
                        exercise.uploadStudyRecord();
                        exercise.refreshProgress();
                    }
                    break;
                }
                case 1: {
                    if (step > exercise.currentWord.anchor) {
                        exercise.currentWord.anchor = step;
                        exercise.currentWord.highlight = (int)Math.round(10 * score);
                        exercise.uploadStudyRecord();
                        exercise.refreshProgress();
                    }
                    break;
                }
            }

            if (exercise.nextButton.getText().equals("下一个")) {
                exercise.unitInfo.StudyingIndex++;
                exercise.activity.navController.navigate(R.id.id_wordmain);
            } else if (exercise.nextButton.getText().equals("继续")) {
                // pageIndex moves first, so the next page's retries value picks the screen, and
                // values other than 1 or 2 navigate nowhere.
                exercise.currentWord.pageIndex++;
                switch (((DownloadTask) exercise.currentWord.pages.get(exercise.currentWord.pageIndex)).retries) {
                    case 1:
                        exercise.activity.navController.navigate(R.id.id_wordexercise1);
                        break;
                    case 2:
                        exercise.activity.navController.navigate(R.id.id_wordexercise2);
                        break;
                }
            } else if (exercise.nextButton.getText().equals("结束")) {
                exercise.activity.navController.navigate(R.id.id_wordfinish);
            }
        }
    }
}
