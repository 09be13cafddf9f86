/*
 * Every click, from whichever view, sends the exerType14 exercise's activity straight to the
 * finish destination, with no click sound.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

public final class ExerciseFinishClickListener3 implements View.OnClickListener {
    public final exerType14 exercise;
    public ExerciseFinishClickListener3(exerType14 exer) {
        this.exercise = exer;
    }

    @Override
    public void onClick(View v) {
        this.exercise.activity.navController.navigate(R.id.id_exerfinish);
    }
}
