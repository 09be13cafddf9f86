package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;

public final class ServerSyncClickListener implements View.OnClickListener {
    public final exerType16 exercise;
    public final int position;

    public ServerSyncClickListener(exerType16 fragment, int input) {
        exercise = fragment;
        position = input;
    }

    @Override
    public void onClick(View v) {
        // A position of 0 or below sends nothing and leaves dualPage unchanged.
        if (this.position > 0) {
            // dualPage is set before the request is built. The request's return value replaces
            // pageTag.
            MainApp.adManager.dualPage = true;
            // request type 132 with the selected position and the unit id
            exercise.pageTag = new ErrorBookRequest(exercise.activity).addExercise(
                    String.valueOf(132),
                    String.valueOf(this.position),
                    String.valueOf(exercise.unitInfo._id));
        }
    }
}
