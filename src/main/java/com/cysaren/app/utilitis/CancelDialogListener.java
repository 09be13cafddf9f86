package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.view.View;

import androidx.transition.ILliI_2;

public final class CancelDialogListener implements View.OnClickListener {
    public final ILliI_2 dialogHolder;

    public CancelDialogListener(ILliI_2 dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void onClick(View view) {
        // refresh runs on every click, even when the dialog was already closed.
        if (((Dialog) dialogHolder.key).isShowing()) {
            ((Dialog) dialogHolder.key).dismiss();
        }
        ((RefreshTarget) dialogHolder.owner).refresh();
    }
}
