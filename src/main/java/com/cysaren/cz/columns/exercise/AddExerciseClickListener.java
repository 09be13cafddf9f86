package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;

/**
 * Adds the exercise to the wrong-answer book, or removes it there (unit -400), for the pages of
 * types 3, 6, 7 and 11. The request's tag is kept on the page, whose onJsonResult answers 132.
 */
public final class AddExerciseClickListener implements View.OnClickListener {
    public final BaseMainFragment page;
    public final BookInfo.UnitInfo unitInfo;
    public final int value;

    public AddExerciseClickListener(exerType3 page, int value) {
        this.page = page;
        this.unitInfo = page.unitInfo;
        this.value = value;
    }

    public AddExerciseClickListener(exerType6 page, int value) {
        this.page = page;
        this.unitInfo = page.unitInfo;
        this.value = value;
    }

    public AddExerciseClickListener(exerType7 page, int value) {
        this.page = page;
        this.unitInfo = page.unitInfo;
        this.value = value;
    }

    public AddExerciseClickListener(exerType11 page, int value) {
        this.page = page;
        this.unitInfo = page.unitInfo;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        // Only positive exercise ids are sent; zero or negative ones do nothing.
        if (this.value > 0) {
            MainApp.adManager.dualPage = true;
            String tag = new ErrorBookRequest(this.page.activity).addExercise(String.valueOf(132), String.valueOf(this.value), String.valueOf(this.unitInfo._id));
            if (this.page instanceof exerType3) ((exerType3) this.page).requestTag = tag;
            else if (this.page instanceof exerType6) ((exerType6) this.page).requestTag = tag;
            else if (this.page instanceof exerType7) ((exerType7) this.page).requestTag = tag;
            else if (this.page instanceof exerType11) ((exerType11) this.page).requestTag = tag;
        }
    }
}
