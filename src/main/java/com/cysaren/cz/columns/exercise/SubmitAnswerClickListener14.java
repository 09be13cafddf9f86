/*
 * Click handler for an exerType14 fragment that acts only when its stored value is positive: it
 * sets the ad manager's dualPage flag, calls addExercise on a new ErrorBookRequest, and stores the
 * result in requestTag.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;

public final class SubmitAnswerClickListener14 implements View.OnClickListener {
    public final exerType14 fragment;
    public final int value;

    public SubmitAnswerClickListener14(exerType14 fragment, int value) {
        this.fragment = fragment;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        int value = this.value;
        // A zero or negative value leaves requestTag unchanged and makes no request.
        if (value > 0) {
            MainApp.adManager.dualPage = true;
            Object executor = ErrorBookRequest.cachedExecutor;
            exerType14 fragment = this.fragment;
            // The unit id is taken from the fragment's unit field and passed as a string, after
            // the fixed code 132 and the value.
            fragment.requestTag = new ErrorBookRequest(fragment.activity).addExercise(String.valueOf(132), String.valueOf(value), String.valueOf(fragment.unit._id));
        }
    }
}
