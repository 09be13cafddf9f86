package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

public final class PrevNextClickListener implements View.OnClickListener {
    public final exerType16 fragment;

    public PrevNextClickListener(exerType16 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        exerType16 fragment = this.fragment;
        // Previous stops at index 0 rather than going negative, but still re-navigates to the
        // current exercise.
        if (view == fragment.previousButton) {
            fragment.activity.playClickSound();
            BookInfo.UnitInfo info = fragment.unitInfo;
            int index = info.StudyingIndex;
            if (index > 0) {
                info.StudyingIndex = index - 1;
            }
            exerType16.navigateByType(fragment, info.StudyingIndex);
            return;
        }
        if (view == fragment.nextButton) {
            // The score is refreshed on every next click, whichever branch follows.
            exerType16.saveAnswers(fragment, false);
            // The button's label picks the action; any label other than these two only refreshes
            // the score.
            if (fragment.nextButton.getText().equals("继续")) {
                exerType16.navigateByType(fragment, ++fragment.unitInfo.StudyingIndex);
                return;
            }
            if (fragment.nextButton.getText().equals("结束")) {
                fragment.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
