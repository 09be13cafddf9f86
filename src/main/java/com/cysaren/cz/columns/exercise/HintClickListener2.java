/*
 * Replaces the "点击提示" placeholder in tvTips with the hint text stored as the clicked view's tag,
 * and restarts the owner's tip timer if there is one. While the hint is showing, clicks do
 * nothing.
 */
package com.cysaren.cz.columns.exercise;

import android.os.CountDownTimer;
import android.view.View;

public final class HintClickListener2 implements View.OnClickListener {
	public final exerType9 owner;

	public HintClickListener2(exerType9 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.tvTips.getText().equals("点击提示")) {
			String comment = (String) v.getTag();
			owner.tvTips.setText(comment);

			CountDownTimer timer = owner.tipTimer;
			if (timer != null) {
				timer.cancel();
				owner.tipTimer.start();
			}
		}
	}
}
