/*
 * Click handler that sends an exerType9 fragment straight to the finish screen through its
 * activity's navController, with no sound and no change of state.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

public final class ResetClickListener2 implements View.OnClickListener {
    public final exerType9 fragment;

    public ResetClickListener2(exerType9 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.activity.navController.navigate(R.id.id_exerfinish);
    }
}
