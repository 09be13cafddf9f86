/*
 * Opens the finish screen once the owner reports that its last exercise has loaded, and sets the
 * unit's m_Exerstate to 1; StartClickListener sends units in that state straight to the finish
 * screen.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

public final class FinishNavClickListener implements View.OnClickListener {

	public final exerStart owner;

	public FinishNavClickListener(exerStart owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.lastExerLoaded) {
			owner.activity.playClickSound();
			owner.activity.navController.navigate(R.id.id_exerfinish);
			owner.unitInfo.m_Exerstate = 1;
		}
	}
}
