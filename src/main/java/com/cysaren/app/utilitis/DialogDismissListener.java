package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.view.View;

import androidx.transition.ILliI_2;

public final class DialogDismissListener implements View.OnClickListener {
    public final ILliI_2 dialogHolder;

    public DialogDismissListener(ILliI_2 dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    /**
     * Dismisses the held dialog only while it is showing, but always asks the holder's target to
     * refresh.
     */
    @Override
    public void onClick(View view) {
        ILliI_2 holder = this.dialogHolder;
        if (((Dialog) holder.key).isShowing()) {
            ((Dialog) holder.key).dismiss();
        }
        ((RefreshTarget) holder.owner).refresh();
    }
}
