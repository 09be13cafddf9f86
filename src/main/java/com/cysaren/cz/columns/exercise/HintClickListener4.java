/*
 * Shows a hint on an exerType2 fragment while the tips view still shows its "点击提示" prompt, raising
 * choiceIndex and pageIndex and restarting the countdown.
 */
package com.cysaren.cz.columns.exercise;

import android.text.TextUtils;
import android.view.View;

public final class HintClickListener4 implements View.OnClickListener {
    public final exerType2 fragment;

    public HintClickListener4(exerType2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        exerType2 fragment = this.fragment;
        if (fragment.tipsView.getText().equals("点击提示")) {
            fragment.choiceIndex++;
            fragment.pageIndex++;
            String tipPage = fragment.currentExercise.referer;
            if (!TextUtils.isEmpty(tipPage)) {
                // Only the text after the first "^" is shown; with no "^", indexOf gives -1 and
                // the whole string is used.
                fragment.tipsView.setText(tipPage.substring(tipPage.indexOf("^") + 1));
            }
            // The timer is restarted even when referer is empty and the prompt text stays.
            fragment.countdownTimer.cancel();
            fragment.countdownTimer.start();
        }
    }
}
