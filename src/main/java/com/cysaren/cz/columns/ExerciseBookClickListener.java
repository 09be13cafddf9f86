/*
 * On click, plays the host activity's click sound, copies the ad manager's firstUnit into
 * lastUnit, then navigates to the exercise-book destination.
 */
package com.cysaren.cz.columns;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

public final class ExerciseBookClickListener implements View.OnClickListener {
    public final HomeFragment owner;

    public ExerciseBookClickListener(HomeFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.activity.playClickSound(); MainApp.adManager.lastUnit = MainApp.adManager.firstUnit; owner.activity.navController.navigate(R.id.id_exerbook);
    }

}
