/*
 * When a dialog is cancelled, asks the holder's owner to refresh. The owner must be a
 * PageEventCallback, or the cast throws.
 */
package com.cysaren.app.utilitis;

import android.content.DialogInterface;

import adapter.TaskHolder;

public final class DialogCancelListener
implements DialogInterface.OnCancelListener {

    public final TaskHolder holder;

    public DialogCancelListener(TaskHolder holder) {

        this.holder = holder;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        PageEventCallback pageEvent = (PageEventCallback) this.holder.owner;
        pageEvent.onRefresh();
    }
}
