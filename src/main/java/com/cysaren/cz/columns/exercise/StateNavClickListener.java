/*
 * Plays a click sound and navigates by the exerType8 unit's state: m_Exerstate 0 with unit id -400
 * goes to the book destination, 0 with another id to the start destination, and any other state to
 * the finish destination.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

public final class StateNavClickListener implements View.OnClickListener {

    public final exerType8 fragment;

    public StateNavClickListener(exerType8 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        this.fragment.activity.playClickSound();

        if (this.fragment.unitInfo.m_Exerstate == 0) {
            if (this.fragment.unitInfo._id == -400)
                this.fragment.activity.navController.navigate(R.id.id_exerbook);
            else
                this.fragment.activity.navController.navigate(R.id.id_exerstart);
        } else {
            this.fragment.activity.navController.navigate(R.id.id_exerfinish);
        }
    }
}
