/*
 * Replaces the exerType3 tips prompt with the current exercise's cookie text, counts the reveal in
 * timeUsed and restarts the timer.
 */
package com.cysaren.cz.columns.exercise;

import android.text.TextUtils;
import android.view.View;

public final class HintRevealClickListener implements View.OnClickListener {

    public final exerType3 fragment;

    public HintRevealClickListener(exerType3 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        if (fragment.tipsView.getText().equals("点击提示")) {
            fragment.timeUsed++;
            String hint = fragment.currentExer.cookie;
            // An empty hint leaves the prompt in place, so another click passes the check and
            // increments timeUsed again.
            if (!TextUtils.isEmpty(hint))
                fragment.tipsView.setText(hint);
            fragment.timer.cancel();
            fragment.timer.start();
        }
    }
}
