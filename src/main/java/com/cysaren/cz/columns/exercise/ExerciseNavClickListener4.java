/*
 * Handles the previous and next buttons of an exerType15 fragment. One listener serves both
 * buttons and tells them apart by view identity. It moves the unit's StudyingIndex and then shows
 * that item through exerType15.navigateByType, or goes to the finish screen.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

public final class ExerciseNavClickListener4 implements View.OnClickListener {
    public final exerType15 fragment;

    public ExerciseNavClickListener4(exerType15 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        exerType15 fragment = this.fragment;
        if (view == fragment.prevButton) {
            fragment.activity.playClickSound();
            BookInfo.UnitInfo info = fragment.unitInfo;
            int index = info.StudyingIndex;
            // The index stops at 0, so pressing previous on the first item shows that item again.
            if (index > 0) {
                info.StudyingIndex = index - 1;
            }
            exerType15.navigateByType(fragment, info.StudyingIndex);
            return;
        }
        if (view == fragment.nextButton) {
            // The score is refreshed before the label is checked. The label "继续" advances the
            // index and "结束" finishes; with any other label, the click only refreshes the score.
            exerType15.refreshScore(fragment, false);
            if (fragment.nextButton.getText().equals("继续")) {
                exerType15.navigateByType(fragment, ++fragment.unitInfo.StudyingIndex);
                return;
            }
            if (fragment.nextButton.getText().equals("结束")) {
                fragment.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
