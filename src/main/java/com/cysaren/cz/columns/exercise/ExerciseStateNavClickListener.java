/*
 * Plays a click sound and navigates by the exerType16 unit's state: m_Exerstate 0 with unit id
 * -400 goes to the book destination, 0 with another id to the start destination, and any other
 * state to the finish destination.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

public final class ExerciseStateNavClickListener implements View.OnClickListener {
    public final exerType16 fragment;

    public ExerciseStateNavClickListener(exerType16 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        fragment.activity.playClickSound();

        if (fragment.unitInfo.m_Exerstate == 0) {
            if (fragment.unitInfo._id == -400)
                fragment.activity.navController.navigate(R.id.id_exerbook);
            else
                fragment.activity.navController.navigate(R.id.id_exerstart);
        }
        else {
            fragment.activity.navController.navigate(R.id.id_exerfinish);
        }
    }
}
