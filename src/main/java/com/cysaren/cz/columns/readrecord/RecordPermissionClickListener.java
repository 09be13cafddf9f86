package com.cysaren.cz.columns.readrecord;

import android.view.View;

import java.util.Objects;

public final class RecordPermissionClickListener implements View.OnClickListener {

    public final AbdcRecordDialog dialog;

    public RecordPermissionClickListener(AbdcRecordDialog dialog) { this.dialog = dialog; } // Constructor

    @Override
    public void onClick(View view) {

        // 正在申请时不重复申请
        if (dialog.requestState != 0) { return; }
        dialog.requestState = 1;

        // 申请录音权限
        dialog.permissionHelper.requestPermission(9, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionFailure(PermissionHelper.Manifest.permission permission) {
                dialog.requestState = 0;
                // requireNonNull throws if PERMISSION_NAME_MAP has no name for the permission.
                String msg = "未授权应用读取" + Objects.requireNonNull(PermissionHelper.PERMISSION_NAME_MAP.get(permission)) + "的权利。";
                dialog.permissionStatus.setText(msg);
                // Both hint views are hidden whether or not the permission was granted.
                dialog.altS1.setVisibility(View.INVISIBLE);
                dialog.altS2.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPermissionGranted(PermissionHelper.Manifest.permission permission) {
                dialog.requestState = 0;
                String msg = "授权应用读取" + PermissionHelper.PERMISSION_NAME_MAP.get(permission) + "的权利。";
                dialog.permissionStatus.setText(msg);
                dialog.altS1.setVisibility(View.INVISIBLE);
                dialog.altS2.setVisibility(View.INVISIBLE);
            }
        }, "android.permission.RECORD_AUDIO");
    }
}
