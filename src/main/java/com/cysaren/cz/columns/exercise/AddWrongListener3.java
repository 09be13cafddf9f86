/*
 * For a positive score, sets the ad manager's dualPage flag and stores on the host fragment, as
 * its RequestTag, the ErrorBookRequest built by addExercise with code "132", the score and the
 * host unit's id.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;

public final class AddWrongListener3
implements View.OnClickListener{

    public final exerType4 host;
    public final int score;

    public AddWrongListener3(exerType4 host, int score){
        super();
        this.host = host;
        this.score = score;
    }

    @Override
    public void onClick(View view) {

        int score = this.score;
        // A zero or negative score makes the click do nothing.
        if(score > 0){
            MainApp.adManager.dualPage = true;
            exerType4 fragment = this.host;
            fragment.RequestTag = new ErrorBookRequest(fragment.activity)
                    .addExercise("132",String.valueOf(score),String.valueOf(fragment.unit._id));
        }

    }

}
