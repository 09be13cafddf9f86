/*
 * Routes a click on an exerType1 exercise by unitInfo.m_Exerstate: state 0 goes back to the book
 * or start destination depending on whether _id is -400, and any other state goes to the finish
 * screen. The click sound plays in every case.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

public final class ExerciseStateClickListener implements View.OnClickListener {
    public final exerType1 exercise;

    public ExerciseStateClickListener(exerType1 exer) {
        this.exercise = exer;
    }

    @Override
    public void onClick(View v) {
        this.exercise.activity.playClickSound();
        if(this.exercise.unitInfo.m_Exerstate == 0)
        {
            if(this.exercise.unitInfo._id == -400)
                this.exercise.activity.navController.navigate(R.id.id_exerbook);
            else
                this.exercise.activity.navController.navigate(R.id.id_exerstart);
        }
        else
        {
            this.exercise.activity.navController.navigate(R.id.id_exerfinish);
        }
    }
}
