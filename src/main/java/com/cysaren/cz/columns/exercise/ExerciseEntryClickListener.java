/*
 * Click handler for a unit's entry button that plays the click sound and then picks the next
 * exercise screen from the unit's state.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

public final class ExerciseEntryClickListener implements View.OnClickListener {
    public final exerType4 fragment;

    public ExerciseEntryClickListener(exerType4 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        exerType4 fragment = this.fragment;
        fragment.activity.playClickSound();
        BookInfo.UnitInfo info = fragment.unit;
        // An m_Exerstate of 0 leads to the start screen, or to the exerbook screen when the unit
        // id is -400; any other state leads to the finish screen.
        if (info.m_Exerstate == 0) {
            if (info._id == -400) {
                fragment.activity.navController.navigate(R.id.id_exerbook);
            } else {
                fragment.activity.navController.navigate(R.id.id_exerstart);
            }
        } else {
            fragment.activity.navController.navigate(R.id.id_exerfinish);
        }
    }
}
