package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

/**
 * Back from the exercise start page to the exercise unit list.
 */
public final class BackClickListener implements View.OnClickListener {
    public final exerStart page;

    public BackClickListener(exerStart page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.activity.playClickSound();
        this.page.activity.navController.navigate(R.id.id_exerciseunit);
    }
}
