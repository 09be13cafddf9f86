/*
 * Drives btPre and btNext of an exerType9 exercise through the unit's StudyingIndex and
 * exerType9.navigateToExercise.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

public final class NavClickListener3 implements View.OnClickListener {
    public final exerType9 exercise;
    public NavClickListener3(exerType9 exer) {
        this.exercise = exer;
    }

    @Override
    public void onClick(View v) {

        if(v == this.exercise.btPre)
        {
            this.exercise.activity.playClickSound();
            // The guard keeps previous on the first exercise at index 0, so that exercise is
            // simply shown again.
            if(this.exercise.unitInfo.StudyingIndex > 0)
                this.exercise.unitInfo.StudyingIndex --;

            exerType9.navigateToExercise(this.exercise,this.exercise.unitInfo.StudyingIndex);
        }
        else if(v == this.exercise.btNext)
        {
            // checkAnswers runs before the label test on every next click; 继续 shows the exercise
            // at the next index, for example moving from 2 to 3, and 结束 opens the finish screen.
            exerType9.checkAnswers(this.exercise,false);


            if(this.exercise.btNext.getText().equals("继续"))
            {
                exerType9.navigateToExercise(this.exercise,(++this.exercise.unitInfo.StudyingIndex));
            }
            else if(this.exercise.btNext.getText().equals("结束"))
            {
                this.exercise.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
