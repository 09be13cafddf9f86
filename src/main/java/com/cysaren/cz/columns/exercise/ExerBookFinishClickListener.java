/*
 * Moves from the exercise book page to the finish page and marks the unit finished. This happens
 * only once data has loaded and the unit has at least one exercise; otherwise the click is ignored
 * silently.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import androidx.navigation.NavController;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

/**
 * 已加载且有练习题时，进入练习结束页并标记练习状态
 */
public final class ExerBookFinishClickListener implements View.OnClickListener {
   public final exerBook exerciseScreen;

   public ExerBookFinishClickListener(exerBook exerciseScreen) {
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
		NavController controller = fragment.activity.navController;
		controller.navigate(R.id.id_exerfinish);

		// The state is set after navigate is called. ExerType3ActionClickListener sends any
		// nonzero m_Exerstate to the finish page.
		ui.m_Exerstate = 1;
   }
}
