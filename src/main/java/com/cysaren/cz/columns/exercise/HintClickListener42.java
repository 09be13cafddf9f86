/*
 * Shows the hint held in me.cookie on an exerType4 fragment once the tips view shows "点击提示",
 * counting each such tap in both tapCount and clickCount.
 */
package com.cysaren.cz.columns.exercise;

import android.text.TextUtils;
import android.view.View;

public final class HintClickListener42 implements View.OnClickListener {
    public final exerType4 fragment;

    public HintClickListener42(exerType4 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        exerType4 fragment = this.fragment;
        if (fragment.tipsView.getText().equals("点击提示")) {
            fragment.tapCount++;
            fragment.clickCount++;
            String hint = fragment.me.cookie;
            if (!TextUtils.isEmpty(hint)) {
                fragment.tipsView.setText(hint);
            }
            // The exrcsetime timer is cancelled and started again even when the hint is empty, so
            // the prompt can be tapped repeatedly.
            fragment.exrcsetime.cancel();
            fragment.exrcsetime.start();
        }
    }
}
