/*
 * Handles a click by playing the activity's click sound, resetting
 * MainApp.adManager.currentUnit.dianduPosition to 0, and navigating the fragment's activity to the
 * id_diandupages destination.
 */
package com.cysaren.cz.columns.diandu;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

public final class DianduEntryClickListener implements View.OnClickListener {
    public final trackFragment fragment;

    public DianduEntryClickListener(trackFragment fg) {
        this.fragment = fg;
    }
    @Override
    public void onClick(View v) {
       fragment.activity.playClickSound();
        MainApp.adManager.currentUnit.dianduPosition = 0;
        fragment.activity.navController.navigate(R.id.id_diandupages);
    }
}
