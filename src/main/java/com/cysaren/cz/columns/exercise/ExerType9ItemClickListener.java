package com.cysaren.cz.columns.exercise;

import android.view.View;

/**
 * 练习类型9中选项的点击处理
 */
public final class ExerType9ItemClickListener implements View.OnClickListener {
	public final exerType9 type;
	public final BlankItem exerciseScreen;

	public ExerType9ItemClickListener(exerType9 type, BlankItem exerciseScreen) {
		this.type = type;
		this.exerciseScreen = exerciseScreen;
	}

	@Override
	public void onClick(View v) {
		// Passes the answerIndex of the BlankItem this listener was built for, not anything read
		// from the clicked view.
		this.type.selectItem(this.exerciseScreen.answerIndex);
	}
}
