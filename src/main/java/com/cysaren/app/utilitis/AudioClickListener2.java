package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.view.View;

/**
 * The reject button of the splash privacy dialog: closes it without agreeing, so its dismiss
 * listener ends the app.
 */
public final class AudioClickListener2 implements View.OnClickListener {
    public final PrivacyPolicyDialog dialog;

    public AudioClickListener2(PrivacyPolicyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Dialog d = (Dialog) dialog.dialog;
        if (d.isShowing()) {
            d.dismiss();
        }
    }
}
