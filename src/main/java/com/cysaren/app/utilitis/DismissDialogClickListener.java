package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.view.View;

import app.sheet.state.DispatchTask;

/**
 * Closes the held dialog on click and reports the download as not finished.
 */
public final class DismissDialogClickListener implements View.OnClickListener {
    public final androidx.transition.ILliI_2 dialogHolder;

    public DismissDialogClickListener(androidx.transition.ILliI_2 dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Acts only while the dialog is showing, so a repeated click cannot send a second false
        // result.
        if (((Dialog) this.dialogHolder.鵰熅檁).isShowing()) {
            ((Dialog) this.dialogHolder.鵰熅檁).dismiss();
            ((DispatchTask) this.dialogHolder.奏骄闱概堂輭鈳錮).onDownloadFinished(false);
        }
    }
}
