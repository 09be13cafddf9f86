/*
 * Handles previous and next navigation for an exerType11 exercise, sharing the StudyingIndex kept
 * on unitInfo with exerType11.navigateToExercise.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

public final class ExerciseNavClickListener22 implements View.OnClickListener {
    public final exerType11 exercise;

    public ExerciseNavClickListener22(exerType11 exer) {
        this.exercise = exer;
    }

    @Override
    public void onClick(View v) {

        if(v == this.exercise.prevButton)
        {
            this.exercise.activity.playClickSound();
            // Previous never takes the index below 0, and only this branch plays the click sound;
            // the next branch does not.
            if(this.exercise.unitInfo.StudyingIndex > 0)
                this.exercise.unitInfo.StudyingIndex --;

            exerType11.navigateToExercise(this.exercise,this.exercise.unitInfo.StudyingIndex);
        }
        else if(v == this.exercise.nextButton)
        {
            // checkAnswers always runs first, and only after that is the next button's label
            // compared.
            exerType11.checkAnswers(this.exercise,false);

            if(this.exercise.nextButton.getText().equals("继续"))
            {
                // The pre-increment stores the new index in unitInfo before navigating, so index 4
                // becomes 5 and exercise 5 is shown.
                exerType11.navigateToExercise(this.exercise,(++this.exercise.unitInfo.StudyingIndex));
            }
            else if(this.exercise.nextButton.getText().equals("结束"))
            {
                this.exercise.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }

}
