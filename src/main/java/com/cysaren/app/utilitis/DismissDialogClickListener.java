/*
 * Click handler that closes the dialog held in a DialogShowerTask and reports false to the
 * DispatchTask held beside it.
 */
package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.view.View;

import app.sheet.state.DispatchTask;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final androidx.transition.DialogShowerTask dialogHolder;

    public DismissDialogClickListener(androidx.transition.DialogShowerTask dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Checking isShowing first means a click on a dialog that is already closed does nothing,
        // so the false result is not reported twice.
        if (((Dialog) this.dialogHolder.key).isShowing()) {
            ((Dialog) this.dialogHolder.key).dismiss();
            ((DispatchTask) this.dialogHolder.holder).onDownloadFinished(false);
        }
    }
}
