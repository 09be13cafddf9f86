/*
 * Opens the translate destination through the hosting activity's navigation controller when
 * tapped.
 */
package com.cysaren.cz.columns;

import android.view.View;

import com.cysaren.cz.R;

public final class TranslateClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public TranslateClickListener(HomeFragment fragment_home) {
        this.fragment = fragment_home;
    }

    @Override
    public void onClick(View view) {
        this.fragment.activity.navController.navigate(R.id.id_translate);
    }

}
