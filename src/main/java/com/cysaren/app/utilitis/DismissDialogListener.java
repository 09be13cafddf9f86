/*
 * Click handler that closes the holder's dialog and reports a finished download to the
 * DispatchTask in the holder.
 */
package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.view.View;

import androidx.transition.DialogShowerTask;


public final class DismissDialogListener implements View.OnClickListener {
    public final DialogShowerTask dialogHolder;

    public DismissDialogListener(DialogShowerTask dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void onClick(View view) {
        // Only a dialog that is still showing triggers onDownloadFinished(true), so a repeated
        // click reports nothing a second time.
        if (((Dialog) dialogHolder.key).isShowing()) {
            ((Dialog) dialogHolder.key).dismiss();
            ((app.sheet.state.DispatchTask) dialogHolder.holder).onDownloadFinished(true);
        }
    }
}
