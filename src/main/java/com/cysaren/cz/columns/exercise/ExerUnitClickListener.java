/*
 * Plays the click sound, then picks a destination from the exerType14 page's unit. With
 * m_Exerstate 0 it goes to id_exerbook when _id is -400 and to id_exerstart for any other id. Any
 * nonzero state goes to id_exerfinish.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

public final class ExerUnitClickListener implements View.OnClickListener {
    public final exerType14 page;

    public ExerUnitClickListener(final exerType14 page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        exerType14 owner = page;
        owner.activity.playClickSound();

        BookInfo.UnitInfo item = owner.unit;

        if(item.m_Exerstate == 0) {
            if(item._id == -400) {
                owner.activity.navController.navigate(R.id.id_exerbook);
            } else {
                owner.activity.navController.navigate(R.id.id_exerstart);
            }
        } else {
            owner.activity.navController.navigate(R.id.id_exerfinish);
        }
    }
}
