/*
 * Dialog button handler that asks for the given permissions through an EasyPermissions
 * PermissionRequest. The rationale is the activity's rationaleMessage or, when that is null, the
 * rationale_ask string, and the buttons read "go authorize" and "cancel". The activity's
 * permissionDialog is dismissed after the request is handed on.
 */
package com.cysaren.app.utilitis;

import android.content.DialogInterface;

import com.cysaren.cz.R;

import app.permission.CompatUtils;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final int requestCode;
    public final String[] permissions;

    public PermissionDialogListener(BaseActivity baseActivity, int i, String[] strArr) {
        this.activity = baseActivity;
        this.requestCode = i;
        this.permissions = strArr;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        BaseActivity baseActivity = this.activity;
        // The helper is used only for its Context, to load the fallback rationale string.
        PermissionHelper permissionHelper = PermissionHelper.newInstance(baseActivity);
        String str = baseActivity.rationaleMessage;
        if (str == null) {
            str = permissionHelper.getContext().getString(R.string.rationale_ask);
        }
        CompatUtils.requestPermissions(new PermissionRequest.Builder(baseActivity, this.requestCode, this.permissions).setRationale(str).setPositiveButtonText("去授权").setNegativeButtonText("取消").build());
        baseActivity.permissionDialog.dismiss();
    }
}
