package com.cysaren.cz.columns.word;

import com.cysaren.app.utilitis.MiscUtils;
import android.view.View;

import app.data.DownloadTask;
import android.widget.Toast;

import com.cysaren.cz.R;
import app.listeners.AppUtils;

public final class PrevNextClickListener implements View.OnClickListener {
    public final WordExercise2 exercise;

    public PrevNextClickListener(WordExercise2 wordExercise2) {
        exercise = wordExercise2;
    }

    @Override
    public void onClick(View view) {
        if (view == exercise.prevButton) {
            exercise.activity.stopPlayback();
            if (exercise.unitInfo.StudyingIndex > 0) exercise.unitInfo.StudyingIndex--;

            exercise.activity.navController.navigate(R.id.id_wordmain);

        } else if (view == exercise.nextButton) {

            // -1 means no option is chosen. Playback is left running and nothing is scored.
            if (exercise.selectedIndex == -1) {
                exercise.activity.playWrongSound();
                Toast.makeText(exercise.activity, "请选择正确选项。", Toast.LENGTH_LONG).show();
                return;
            }

            exercise.activity.stopPlayback();

            double score = 0;

            // With a null answer this stays -1. That never matches, because -1 selections return
            // above.
            String correctIndex = "-1";
            if (exercise.currentExercise.answer != null) {
                // The correct option index is the text before the first '^' in the answer.
                correctIndex = exercise.currentExercise.answer.substring(0, exercise.currentExercise.answer.indexOf("^"));
            }

            if (Integer.parseInt(correctIndex) == exercise.selectedIndex) {
                score += 60;
            }
            // Up to 40 more points from total and answered. For example, total 4 and answered 1
            // give 40*3/4 = 30, so a correct choice scores 90.
            score += (double) 40 * (exercise.hintCount - exercise.correctCount) / exercise.hintCount;
            int step = MiscUtils.getStarCount(score);

            // Same best-result rule as the first exercise. Only a strictly higher level per page
            // overwrites the record and triggers an upload.
            switch (exercise.progress.pageIndex) {
                case 0: {
                    if (step > exercise.progress.startPos) {
                        exercise.progress.startPos = step;
                        // Stored as score times ten, rounded: 90.0 becomes 900.
                        exercise.progress.endPos = (int)Math.round(10 * score);
                        exercise.submitResult();
                        exercise.updateScores();
                    }
                    break;
                }
                case 1: {
                    if (step > exercise.progress.anchor) {
                        exercise.progress.anchor = step;
                        exercise.progress.highlight = (int)Math.round(10 * score);
                        exercise.submitResult();
                        exercise.updateScores();
                    }
                    break;
                }
            }

            if (exercise.nextButton.getText().equals("下一个")) {
                exercise.unitInfo.StudyingIndex++;
                exercise.activity.navController.navigate(R.id.id_wordmain);
            } else if (exercise.nextButton.getText().equals("继续")) {
                exercise.progress.pageIndex++;
                // pageIndex advances first, so the next page entry must exist. Only retries 1 or 2
                // leads to a screen.
                switch (((DownloadTask) exercise.progress.pages.get(exercise.progress.pageIndex)).retries) {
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
