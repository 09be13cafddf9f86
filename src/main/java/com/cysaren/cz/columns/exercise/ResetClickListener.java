/*
 * Every click, from whichever view, sends the exerType16 exercise's activity to the finish
 * destination, without a click sound.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

public final class ResetClickListener implements View.OnClickListener {
    public final exerType16 exercise;
    public ResetClickListener(exerType16 exer) {
        this.exercise = exer;
    }

    @Override
    public void onClick(View v) {
        this.exercise.activity.navController.navigate(R.id.id_exerfinish);
    }
}
