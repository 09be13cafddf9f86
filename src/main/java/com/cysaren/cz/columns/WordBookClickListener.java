/*
 * Handles a click by playing the click sound, copying the shared current unit into lastUnit, and
 * navigating to the word book destination.
 */
package com.cysaren.cz.columns;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

public final class WordBookClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public WordBookClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.activity.playClickSound();
        MainApp.adManager.lastUnit = MainApp.adManager.currentUnit;
        this.fragment.activity.navController.navigate(R.id.id_wordbook);
    }
}
