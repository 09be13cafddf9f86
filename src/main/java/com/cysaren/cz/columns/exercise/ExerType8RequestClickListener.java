/*
 * Registers an exercise for the owner's unit with ErrorBookRequest, sending code 132, the unit
 * index and the unit id as strings, and stores what addExercise returns in owner.requestTag.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;

public final class ExerType8RequestClickListener implements View.OnClickListener {

	public final exerType8 owner;
	public final int unitIndex;

	public ExerType8RequestClickListener(exerType8 owner, int unitIndex) {
		this.owner = owner;
		this.unitIndex = unitIndex;
	}

	@Override
	public void onClick(View v) {
		// Only positive unit indexes set dualPage and send the request; any other index makes the
		// click a no-op.
		if (unitIndex > 0) {
			MainApp.adManager.dualPage = true;
			owner.requestTag = new ErrorBookRequest(owner.activity).addExercise(String.valueOf(132), String.valueOf(unitIndex), String.valueOf(owner.unitInfo._id));
		}
	}
}
