/*
 * Handles the previous and next buttons of a choice exercise. Previous steps StudyingIndex back,
 * never below 0, and reloads the exercise. Next scores the selected answer, records and submits it
 * on the first attempt, then moves on or opens the finish page, depending on the next button's
 * label.
 */
package com.cysaren.cz.columns.exercise;

import com.cysaren.app.utilitis.MiscUtils;
import android.text.TextUtils;
import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;

/**
 * 导航按钮监听器，覆盖上一题/下一题（结束）两个按钮。
 */
public final class ExerciseNavListener implements View.OnClickListener {
    public final exerType1 fragment;
    public ExerciseNavListener(exerType1 fragment) { this.fragment=fragment; }

    @Override
    public void onClick(View v) {
        if (v == fragment.previousButton) {
            fragment.activity.stopPlayback();
            // 上一题
            BookInfo.UnitInfo unit=fragment.unitInfo;
            int studyingIndex = unit.StudyingIndex;
            // Clamped at 0, so at the first exercise the same exercise is reloaded.
            if (studyingIndex > 0) {
                unit.StudyingIndex = studyingIndex - 1;
            }
            exerType1.navToExer(fragment, unit.StudyingIndex);
        } else if (v == fragment.nextButton) {
            //已选择答案时计算得分，否则为 -1
            int exp=-1;
            if(fragment.selectedIndex >=0){
                // This base part is at most 40: with currentPosition 4 and correctCount 1 it is
                // 3*40/4 = 30, a matching answer raises it to 90, and getStarCount then turns it
                // into exp.
                double percent = (fragment.currentPosition -fragment.correctCount)*40.0/ fragment.currentPosition;
                //答对再加 60
                String answer=fragment.currentExercise.referer;
                // The reference answer is compared with selectedIndex written as a string.
                if(!TextUtils.isEmpty(answer) && answer.equals(String.valueOf(fragment.selectedIndex))) percent+=60;
                exp = MiscUtils.getStarCount(percent);
            }
            fragment.activity.stopPlayback();
            // A priority below 0 marks an unanswered exercise; if exp is still -1 because nothing
            // was selected, the block can run again on a later press.
            if (fragment.currentExercise.priority < 0) {// 首次作答，记录答案
                fragment.currentExercise.priority=exp;
                fragment.currentExercise.speed=String.valueOf(fragment.selectedIndex);
                // Only units with a positive _id are submitted and flagged dataupdated, but paused
                // is set either way.
                if (fragment.unitInfo._id > 0) {
                    fragment.unitInfo.dataupdated = true;
                    String exerciseId = String.valueOf(fragment.currentExercise.totalBytes);
                    String answerText = String.valueOf(fragment.currentExercise.progress);
                    String answerIndex = String.valueOf(fragment.currentExercise.priority);
                    new ErrorBookRequest(fragment.activity).submitExercise("130",exerciseId,answerText,answerIndex,"0",fragment.currentExercise.speed);
                }
                fragment.currentExercise.paused = true;
            }
            CharSequence nextText = fragment.nextButton.getText();
            // The button label decides the step; any other text does nothing.
            if (nextText.equals("继续")) { // 如果还有下一题
                int studyingIndex = ++fragment.unitInfo.StudyingIndex;
                exerType1.navToExer(fragment, studyingIndex);
            } else if (nextText.equals("结束")) {
                // 没有下一题，跳转到练习结束页面
                fragment.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
