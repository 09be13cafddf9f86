/*
 * Click handler that closes an AgreementDialog's dialog; once it is closed, further clicks do
 * nothing.
 */
package com.cysaren.app.utilitis;

import android.view.View;

public final class DismissOnClickListener implements View.OnClickListener {
    public final AgreementDialog dialogHolder;

    public DismissOnClickListener(AgreementDialog dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void onClick(final View view) {
        if (dialogHolder.dialog.isShowing()) {
            dialogHolder.dialog.dismiss();
        }
    }
}
