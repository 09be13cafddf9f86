/*
 * Asks for microphone permission when the record button is tapped in an AbdcRecordDialog.
 */
package com.cysaren.cz.columns.readrecord;

import android.Manifest;
import android.view.View;

import app.dispatch.EventDispatcher;

public final class RecordPermissionClickListener implements View.OnClickListener {

    public final AbdcRecordDialog dialog;

    public RecordPermissionClickListener(AbdcRecordDialog dialog) { this.dialog = dialog; } // Constructor

    @Override
    public void onClick(View view) {

        // 正在录音或播放时不重复申请
        if (dialog.state != 0) { return; }
        // State 1 is set before the request, so further taps return early until the dialog's state
        // goes back to 0; request code 9 identifies this permission request.
        dialog.state = 1;

        // 申请录音权限; the grant starts the recording (EventDispatcher kind 19).
        dialog.activity.requestPermissionsWithRationale(9, new EventDispatcher(19, this), Manifest.permission.RECORD_AUDIO);
    }
}
