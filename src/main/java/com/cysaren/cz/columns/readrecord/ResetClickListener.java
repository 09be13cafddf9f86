/*
 * Spins the word image through AbdcMain.spinWordImage whenever the reset view is clicked.
 */
package com.cysaren.cz.columns.readrecord;

import android.view.View;

public final class ResetClickListener implements View.OnClickListener {

    public final AbdcMain main;

    public ResetClickListener(AbdcMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        AbdcMain.spinWordImage(main);
    }
}
