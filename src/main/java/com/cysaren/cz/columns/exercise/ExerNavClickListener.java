/*
 * Handles the previous and next buttons of an exerType3 page and ignores clicks on any other view.
 * Previous steps unitInfo.StudyingIndex back and reloads that exercise. Next checks the answer
 * first, then acts on the next button's label.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

public final class ExerNavClickListener implements View.OnClickListener {
    public final exerType3 page;

    public ExerNavClickListener(final exerType3 page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        exerType3 owner = page;
        if(view == owner.prevButton) {
            owner.activity.playClickSound();

            BookInfo.UnitInfo unitInfo = owner.unitInfo;
            // The index never drops below 0, so previous on the first exercise reloads exercise 0.
            if(unitInfo.StudyingIndex > 0) unitInfo.StudyingIndex--;
            exerType3.navigateToExercise(owner, unitInfo.StudyingIndex);
        } else if(view == owner.nextButton) {
            owner.activity.playClickSound();

            exerType3.checkAnswer(owner);
            // The label is read after checkAnswer returns. The pre-increment stores the advanced
            // index on the unit before navigating, and any other label leaves the page as it is.
            if(owner.nextButton.getText().equals("继续")) {
                exerType3.navigateToExercise(owner, ++owner.unitInfo.StudyingIndex);
            } else if(owner.nextButton.getText().equals("结束")) {
            	owner.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
};
