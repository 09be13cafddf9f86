/*
 * Plays a click sound and navigates by the exerType15 unit's state: with m_Exerstate 0, unit id
 * -400 goes to the book destination and any other id to the start destination; any other state
 * goes to the finish destination.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

public final class DetailStateClickListener implements View.OnClickListener {

    public final exerType15 fragment;

    public DetailStateClickListener(exerType15 fragment) {
        this.fragment = fragment;
    }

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
