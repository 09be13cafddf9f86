package com.cysaren.cz.columns;

import android.view.View;

import com.cysaren.cz.R;

/**
 * The games shortcut on the home toolbar: opens the games home.
 */
public final class GamesClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public GamesClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.activity.playClickSound();
        fragment.activity.navController.navigate(R.id.id_gamehome);
    }
}
