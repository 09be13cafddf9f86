/*
 * Steps an exerType14 study session back or forward through unit.StudyingIndex, telling the two
 * buttons apart by identity. The next button's label decides whether to advance or finish.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

public final class StudyNavClickListener implements View.OnClickListener {

    public final exerType14 fragment;

    public StudyNavClickListener(exerType14 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        if (view == fragment.prevButton) {
            fragment.activity.playClickSound();
            // The index stops at 0, but navigation still reloads the current item.
            if (fragment.unit.StudyingIndex > 0) fragment.unit.StudyingIndex -= 1;
            exerType14.navigateByType(fragment, fragment.unit.StudyingIndex);
        }
        else if (view == fragment.nextButton) {
            // The answer is refreshed before the label is read, and this branch plays no click
            // sound.
            exerType14.refreshAnswer(fragment, false);

            // Any label other than these two leaves the index and screen unchanged after the
            // refresh.
            if (fragment.nextButton.getText().equals("继续")) {
                fragment.unit.StudyingIndex += 1;
                exerType14.navigateByType(fragment, fragment.unit.StudyingIndex);
            } else if (fragment.nextButton.getText().equals("结束")) {
                fragment.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
