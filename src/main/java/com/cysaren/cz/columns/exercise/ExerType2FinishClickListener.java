/*
 * Sends a type-2 exercise page straight to the finish page on any click. It plays no click sound,
 * checks no answers and leaves the unit's state unchanged.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

/**
 * 练习类型2中点击后进入练习结束页
 */
public final class ExerType2FinishClickListener implements View.OnClickListener {
	public final exerType2 exerciseScreen;

	public ExerType2FinishClickListener(exerType2 exerciseScreen) {
		this.exerciseScreen = exerciseScreen;
	}

	@Override
	public void onClick(View view) {
		exerciseScreen.activity.navController.navigate(R.id.id_exerfinish);
	}
}
