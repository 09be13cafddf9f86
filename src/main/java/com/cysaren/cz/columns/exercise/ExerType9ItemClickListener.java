package com.cysaren.cz.columns.exercise;

import android.view.View;

/**
 * 练习类型9中选项的点击处理
 */
public final class ExerType9ItemClickListener implements View.OnClickListener {
	public final exerType9 type;
	public final ExerciseOption exerciseScreen;

	public ExerType9ItemClickListener(exerType9 type, ExerciseOption exerciseScreen) {
		this.type = type;
		this.exerciseScreen = exerciseScreen;
	}

	@Override
	public void onClick(View v) {
		// Passes the answerIndex of the ExerciseOption this listener was built for, not anything read
		// from the clicked view.
		this.type.showLetters(this.exerciseScreen.answerIndex);
	}
}
