package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.cz.R;

/**
 * Every click navigates to the finish screen, whichever view was clicked, with no click sound.
 */
public final class GobackClickListener2 implements View.OnClickListener {
    public final BaseMainFragment exercise;
    public GobackClickListener2(BaseMainFragment exer) {
        this.exercise = exer;
    }

    @Override
    public void onClick(View v) {
        this.exercise.activity.navController.navigate(R.id.id_exerfinish);
    }
}
