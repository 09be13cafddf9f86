/*
 * Routes a type-3 page's action button by the unit's m_Exerstate. A zero state leads back to an
 * entry page, and any other value leads to the finish page.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import androidx.navigation.NavController;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

/**
 * 练习题模块的导航
 */
public final class ExerType3ActionClickListener implements View.OnClickListener {
	public final exerType3 exerciseScreen;

	public ExerType3ActionClickListener(exerType3 exerciseScreen) {
		this.exerciseScreen = exerciseScreen;
	}

	@Override
	public void onClick(View view) {
		exerType3 fragment = this.exerciseScreen;

		fragment.activity.playClickSound();

		BookInfo.UnitInfo ui = fragment.unitInfo;
		NavController controller = fragment.activity.navController;
		if (ui.m_Exerstate == 0) {
			// With state 0, a unit whose _id is -400 returns to the exercise book page. Every
			// other unit goes to the exercise start page.
			if (ui._id == -400) {
				controller.navigate(R.id.id_exerbook);
			} else {
				controller.navigate(R.id.id_exerstart);
			}
		} else {
			controller.navigate(R.id.id_exerfinish);
		}
	}
}
