/*
 * Handles the previous and next buttons of the type-8 exercise. Previous steps StudyingIndex back,
 * never below 0, and reloads the exercise. Next stops playback, submits the stored answer once,
 * then advances or opens the finish page, depending on the next button's label.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;

public final class ExerciseType8NavListener implements View.OnClickListener {
    public final exerType8 fragment;
    public ExerciseType8NavListener(exerType8 fragment) { this.fragment=fragment; }

    @Override
    public void onClick(View v) {
        if (v == fragment.prevButton) {
            fragment.activity.stopPlayback();
            BookInfo.UnitInfo studyInfo=fragment.unitInfo;
            int studyingIndex = studyInfo.StudyingIndex;
            // Clamped at 0, so at the first exercise the same one is reloaded.
            if (studyingIndex > 0) {
                studyInfo.StudyingIndex = studyingIndex - 1;
            }
            exerType8.navigateToExercise(fragment, studyInfo.StudyingIndex);
        } else if (v == fragment.nextButton) {
            fragment.activity.stopPlayback();
            // Submits only while recordCount is at most 3 and the exercise is not yet marked
            // paused; setting paused afterwards stops later presses from submitting again.
            if (fragment.recordCount <= 3 && !fragment.currentExercise.paused) { // 首次作答，提交答案
                BookInfo.UnitInfo studyInfo=fragment.unitInfo;
                // Only units with a positive _id are submitted and flagged dataupdated, but paused
                // is set either way.
                if (studyInfo._id > 0) {
                    studyInfo.dataupdated = true;
                    String exerciseId = String.valueOf(fragment.currentExercise.totalBytes);
                    String answerText = String.valueOf(fragment.currentExercise.progress);
                    String answerIndex = String.valueOf(fragment.currentExercise.priority);
                    // Unlike the choice exercise, timeout is sent as the category argument.
                    String category = String.valueOf(fragment.currentExercise.timeout);
                    new ErrorBookRequest(fragment.activity).submitExercise("130",exerciseId,answerText,answerIndex,category,fragment.currentExercise.speed);
                }
                fragment.currentExercise.paused = true;
            }
            CharSequence nextText = fragment.nextButton.getText();
            if (nextText.equals("继续")) { // 如果还有下一题
                BookInfo.UnitInfo studyInfo=fragment.unitInfo;
                // The pre-increment stores the new index in the unit before navigating.
                int studyingIndex = ++studyInfo.StudyingIndex;
                exerType8.navigateToExercise(fragment, studyingIndex);
            } else if (nextText.equals("结束")) {
                // 没有下一题，跳转到练习结束页面
                fragment.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
