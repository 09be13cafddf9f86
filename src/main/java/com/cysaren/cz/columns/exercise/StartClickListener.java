/*
 * Plays the click sound and routes by unit state. A unit whose m_Exerstate is 0 opens the start
 * screen, or the book screen when its _id is -400; any other state opens the finish screen.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

public final class StartClickListener implements View.OnClickListener {

	public final exerType5 owner;

	public StartClickListener(exerType5 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.activity.playClickSound();

		BookInfo.UnitInfo exer_unit = owner.unitInfo;

		if (exer_unit.m_Exerstate == 0) {
			if (exer_unit._id == -400)
				owner.activity.navController.navigate(R.id.id_exerbook);
			else {
				owner.activity.navController.navigate(R.id.id_exerstart);
			}
		} else
			owner.activity.navController.navigate(R.id.id_exerfinish);
	}
}
