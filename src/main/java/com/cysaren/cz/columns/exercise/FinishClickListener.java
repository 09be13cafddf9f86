/*
 * Plays a click sound and navigates from the finish screen back to the book destination when the
 * unit id is -400, or to the start destination otherwise.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

public final class FinishClickListener implements View.OnClickListener {

    public final exerFinish fragment;

    public FinishClickListener(exerFinish fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        fragment.activity.playClickSound();

        if (fragment.unitInfo._id == -400)
            fragment.activity.navController.navigate(R.id.id_exerbook);
        else
            fragment.activity.navController.navigate(R.id.id_exerstart);
    }
}
