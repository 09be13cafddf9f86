package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

/**
 * Every click navigates to the finish screen, whichever view was clicked.
 */
public final class GobackClickListener2 implements View.OnClickListener {
    public final exerType11 exercise;
    public GobackClickListener2(exerType11 exer) {
        this.exercise = exer;
    }

    @Override
    public void onClick(View v) {
        this.exercise.activity.navController.navigate(R.id.id_exerfinish);
    }
}
