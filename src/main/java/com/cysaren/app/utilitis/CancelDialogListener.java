/*
 * Click handler that closes the dialog held in the holder's key if it is still showing.
 */
package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.view.View;

import androidx.transition.DialogShowerTask;

public final class CancelDialogListener implements View.OnClickListener {
    public final DialogShowerTask dialogHolder;

    public CancelDialogListener(DialogShowerTask dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void onClick(View view) {
        // The owner's refresh runs on every click, even when the dialog was already closed.
        if (((Dialog) dialogHolder.key).isShowing()) {
            ((Dialog) dialogHolder.key).dismiss();
        }
        ((RefreshTarget) dialogHolder.owner).refresh();
    }
}
