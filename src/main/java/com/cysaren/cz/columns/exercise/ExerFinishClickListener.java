/*
 * Sends the page's activity to the id_exerfinish destination on every click, with no sound and no
 * checks.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

public final class ExerFinishClickListener implements View.OnClickListener {
    public final exerType7 page;

    public ExerFinishClickListener(final exerType7 page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        exerType7 owner = page;
        owner.activity.navController.navigate(R.id.id_exerfinish);
    }
}
