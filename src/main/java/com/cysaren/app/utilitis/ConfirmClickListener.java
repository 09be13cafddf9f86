/*
 * Handles confirm on the permission dialog. It reports an empty grant array, with the stored index
 * as the request code, to BaseActivity's pending callback if one is set. The activity's permission
 * dialog is then always dismissed.
 */
package com.cysaren.app.utilitis;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final int index;

    public ConfirmClickListener(BaseActivity activity, int idx) {
        this.activity = activity;
        this.index = idx;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        PermissionListener listener = BaseActivity.pendingPermissionCallback;
        if (listener != null) {
            listener.onResult(new int[0], index);
        }
        this.activity.permissionDialog.dismiss();
    }
}
