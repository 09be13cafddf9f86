package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

/**
 * Back from an exercise page of type 6 or 7: while practising (state 0) to the book screen for
 * unit -400 or the start screen otherwise; in review to the finish screen.
 */
public final class ExerBackClickListener implements View.OnClickListener {
    public final BaseMainFragment page;
    public final BookInfo.UnitInfo unitInfo;

    public ExerBackClickListener(exerType6 page) {
        this.page = page;
        this.unitInfo = page.unitInfo;
    }

    public ExerBackClickListener(exerType7 page) {
        this.page = page;
        this.unitInfo = page.unitInfo;
    }

    @Override
    public void onClick(View v) {
        this.page.activity.playClickSound();
        if (this.unitInfo.m_Exerstate == 0) {
            if (this.unitInfo._id == -400)
                this.page.activity.navController.navigate(R.id.id_exerbook);
            else
                this.page.activity.navController.navigate(R.id.id_exerstart);
        } else {
            this.page.activity.navController.navigate(R.id.id_exerfinish);
        }
    }
}
