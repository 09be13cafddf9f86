/*
 * Navigates to id_home with the click sound, unless the page, read through its BaseMainFragment
 * fields, has a popupWindow set.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.BaseMainFragment;

public final class HomeNavClickListener implements View.OnClickListener {
    public final exerBook page;

    public HomeNavClickListener(final exerBook page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        BaseMainFragment owner = page;
        // A non-null popupWindow blocks the click entirely, including the sound.
        if (owner.popupWindow != null) {
            return;
        }
        owner.activity.playClickSound();
        owner.activity.navController.navigate(R.id.id_home);
    }
}
