/*
 * Click handler that closes the dialog kept in a DialogShowerTask's key, then calls refresh on its
 * owner, which must be a RefreshTarget.
 */
package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.view.View;

import androidx.transition.DialogShowerTask;

public final class DialogDismissListener implements View.OnClickListener {
    public final DialogShowerTask dialogHolder;

    public DialogDismissListener(DialogShowerTask dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void onClick(View view) {
        DialogShowerTask holder = this.dialogHolder;
        // refresh still runs when the dialog was already closed.
        if (((Dialog) holder.key).isShowing()) {
            ((Dialog) holder.key).dismiss();
        }
        ((RefreshTarget) holder.owner).refresh();
    }
}
