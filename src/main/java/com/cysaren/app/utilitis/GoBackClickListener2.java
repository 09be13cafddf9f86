/*
 * Reject handler for the policy AgreementDialog: it closes the dialog if it is still showing, then
 * exits through MainApp.exitApp.
 */
package com.cysaren.app.utilitis;

import android.view.View;

import com.cysaren.cz.application.MainApp;

public final class GoBackClickListener2 implements View. OnClickListener {
    public final AgreementDialog agreement;

    public GoBackClickListener2(AgreementDialog agreement) {
        this.agreement = agreement;
    }

    @Override
    public void onClick(View view) {
        if (agreement.dialog.isShowing()) {
            agreement.dialog. dismiss();
        }
        MainApp.exitApp();
    }
}
