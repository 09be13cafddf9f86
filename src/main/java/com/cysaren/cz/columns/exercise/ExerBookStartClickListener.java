/*
 * Starts a unit's exercises from the exercise book page, but only if data has loaded and the
 * unit's list is non-empty; otherwise the click is ignored without a sound. It resets the unit's
 * position and state, then opens the page for the first question's type.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import androidx.navigation.NavController;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

/**
 * 练习的开始
 */
public final class ExerBookStartClickListener implements View.OnClickListener {
	public final exerBook exerciseScreen;

	public ExerBookStartClickListener(exerBook exerciseScreen) {
		this.exerciseScreen = exerciseScreen;
	}

	@Override
	public void onClick(View view) {
		exerBook fragment = this.exerciseScreen;
		if (!fragment.m_data_available) {
			return;
		}
		BookInfo.UnitInfo ui = fragment.m_unit;
		if (ui.m_exerlist.size() <= 0) {
			return;
		}

		fragment.activity.playClickSound();

		// Both resets come before navigation, so the target page always sees question 0 with state
		// 0.
		ui.StudyingIndex = 0; // 从头开始
		ui.m_Exerstate = 0;

		NavController controller = fragment.activity.navController;
		// 按第一道题的题型进入对应页面
		switch (ui.m_exerlist.get(0).retries) {
		case 1:
			controller.navigate(R.id.id_exertype1);
			break;
		case 2:
			controller.navigate(R.id.id_exertype2);
			break;
		case 3:
			controller.navigate(R.id.id_exertype3);
			break;
		case 4:
			controller.navigate(R.id.id_exertype4);
			break;
		case 5:
			controller.navigate(R.id.id_exertype5);
			break;
		case 6:
			controller.navigate(R.id.id_exertype6);
			break;
		case 7:
			controller.navigate(R.id.id_exertype7);
			break;
		case 8:
			controller.navigate(R.id.id_exertype8);
			break;
		case 9:
			controller.navigate(R.id.id_exertype9);
			break;
		// Values 11 and 13 share one page. Values with no case, such as 10 or 12, play the sound
		// and reset the state but navigate nowhere.
		case 11:
		case 13:
			controller.navigate(R.id.id_exertype11);
			break;
		case 14:
			controller.navigate(R.id.id_exertype14);
			break;
		case 15:
			controller.navigate(R.id.id_exertype15);
			break;
		case 16:
			controller.navigate(R.id.id_exertype16);
			break;
		}
	}
}
