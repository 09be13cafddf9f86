/*
 * Reveals the hint for the current exerType1 exercise when its tips view still shows the prompt,
 * advancing currentPosition and correctCount and restarting the countdown.
 */
package com.cysaren.cz.columns.exercise;

import android.text.TextUtils;
import android.view.View;

public final class HintClickListener implements View.OnClickListener {

    public final exerType1 fragment;

    public HintClickListener(exerType1 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        // Once the hint is shown the label no longer matches, so further clicks do nothing.
        if (fragment.tipsView.getText().equals("点击提示")) {
            fragment.currentPosition++;
            fragment.correctCount++;

            // the hint text follows the first '^'
            String hint = fragment.currentExercise.fileName;
            // Text after the first '^' is kept; with no '^' indexOf gives -1, so the whole string
            // stays, e.g. "a^b" gives "b".
            if (!TextUtils.isEmpty(hint))
                hint = hint.substring(hint.indexOf("^") + 1);
            fragment.tipsView.setText(hint);
            // Cancel then start runs the countdown again from its full length.
            fragment.countDownTimer.cancel();
            fragment.countDownTimer.start();
        }
    }
}
