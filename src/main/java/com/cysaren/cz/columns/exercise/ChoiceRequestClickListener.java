/*
 * When the listener's index is positive, a click sets the ad manager's dualPage flag and stores on
 * the exerType9 host a new ErrorBookRequest whose addExercise entry is built from the constant
 * 132, the index and the unit's _id.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;

public final class ChoiceRequestClickListener implements View.OnClickListener {
    public final exerType9 host;
    public final int index;

    public ChoiceRequestClickListener(exerType9 host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public void onClick(View v)
    {
        // An index of zero or below sends no request at all.
        if(this.index > 0)
        {
            MainApp.adManager.dualPage = true;
            Object lock = ErrorBookRequest.cachedExecutor;
            this.host.requestTag = new ErrorBookRequest(this.host.activity)
                    .addExercise(String.valueOf(132),
                     String.valueOf(this.index),
                    String.valueOf(this.host.unitInfo._id));
        }
    }

}
