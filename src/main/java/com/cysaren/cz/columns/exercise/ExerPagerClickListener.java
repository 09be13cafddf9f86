/*
 * Handles the previous and next buttons of an exerType6 page and ignores clicks on any other view.
 * Previous steps unitInfo.StudyingIndex back and reloads that exercise. Next runs checkAnswers
 * first, then acts on the next button's label.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

public final class ExerPagerClickListener implements View.OnClickListener {
    public final exerType6 page;
    
    public ExerPagerClickListener(final exerType6 page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        exerType6 owner = page;
        if(view == owner.prevButton) {
            owner.activity.playClickSound();

            BookInfo.UnitInfo unitInfo = owner.unitInfo;
            // The index never drops below 0, so previous on the first exercise reloads exercise 0.
            if(unitInfo.StudyingIndex > 0) unitInfo.StudyingIndex--;
            exerType6.navigateToExercise(owner, unitInfo.StudyingIndex);
        } else if(view == owner.nextButton) {
            owner.activity.playClickSound();

            exerType6.checkAnswers(owner);
            // The label is read after checkAnswers returns. The pre-increment stores the advanced
            // index on the unit before navigating, and any other label leaves the page as it is.
            if(owner.nextButton.getText().equals("继续")) {
                exerType6.navigateToExercise(owner, ++owner.unitInfo.StudyingIndex);
            } else if(owner.nextButton.getText().equals("结束")) {
            	owner.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
};
