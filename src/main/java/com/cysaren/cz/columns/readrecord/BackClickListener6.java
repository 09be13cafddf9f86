/*
 * Handles a back tap on the AbdcMain fragment by playing the activity's click sound and then
 * navigating to the abdc unit destination.
 */
package com.cysaren.cz.columns.readrecord;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.BaseMainFragment;

public final class BackClickListener6 implements View.OnClickListener {
    public final AbdcMain abdcMain;

    public BackClickListener6(AbdcMain abdcMain) {
        this.abdcMain = abdcMain;
    }

    @Override
    public void onClick(View view) {
        BaseMainFragment c = this.abdcMain;
        c.activity.playClickSound();
        c.activity.navController.navigate(R.id.id_abdcunit);
    }
}
