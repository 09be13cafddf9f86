/*
 * Closes the SelectUserDialog's dialog on click, checking isShowing first so a dialog that is
 * already gone is not dismissed again.
 */
package app.dialog;

import android.view.View;

import app.dialog.PayItems.SelectUserDialog;

public final class DismissDialogListener implements View.OnClickListener {

    public final SelectUserDialog holder;

    public DismissDialogListener(SelectUserDialog selectUserDialog) {
        this.holder = selectUserDialog;
    }

    @Override
    public void onClick(View view) {
        if (this.holder.dialog.isShowing()) {
            this.holder.dialog.dismiss();
        }
    }
}
