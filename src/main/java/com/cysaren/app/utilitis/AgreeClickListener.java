/*
 * Handles the agree button of the privacy dialog: it sets the owning PrivacyPolicyDialog's state
 * to 1, then closes its dialog if still showing.
 */
package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.view.View;

public final class AgreeClickListener implements View.OnClickListener {

    public final PrivacyPolicyDialog dialog;

    public AgreeClickListener(PrivacyPolicyDialog dialog) {


        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        PrivacyPolicyDialog dialog = this.dialog;
        dialog.state = 1;
        Dialog dialog1 = (Dialog)dialog.dialog;
        if (dialog1.isShowing()) {
            dialog1.dismiss();
        }
    }
}
