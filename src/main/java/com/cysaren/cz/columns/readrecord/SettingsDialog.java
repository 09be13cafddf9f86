/*
 * Settings dialog with two switches for letter sound and word animation, whose values start from
 * the constructor arguments and are kept in this object's letterSound and wordAnimate fields. Each
 * switch gets a CheckChangeListener built with this object and an index, 0 for letter sound and 1
 * for word animation. Tapping OK writes both fields to the app's shared preferences and closes the
 * dialog; Cancel closes it without writing anything.
 */
package com.cysaren.cz.columns.readrecord;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.cysaren.cz.R;

public final class SettingsDialog implements View.OnClickListener {

    public final Dialog dialog;
    public final Context context;

    // 类里面的一些开关
    public boolean letterSound;
    public boolean wordAnimate;

    // 对话框的内容View
    public final View view;

    @SuppressLint("inflateParams")
    public SettingsDialog(Context context, boolean letterSound, boolean wordAnimate) {

        this.context = context;
        view = View.inflate(context, R.layout.dialog_abdcsettings, null);
        dialog = new Dialog(context, R.style.DialogTools);

        Button btOK = view.findViewById(R.id.btOK);
        Button btCancel = view.findViewById(R.id.btCancel);

        Switch letterSwitch = view.findViewById(R.id.swLetterSound);
        Switch wordSwitch = view.findViewById(R.id.swWordAnimate);

        this.letterSound = letterSound;
        this.wordAnimate = wordAnimate;

        // 开关的Initialization
        letterSwitch.setChecked(letterSound);
        wordSwitch.setChecked(wordAnimate);

        letterSwitch.setOnCheckedChangeListener(new CheckChangeListener(this, 0)); //自己的change listener
        wordSwitch.setOnCheckedChangeListener(new CheckChangeListener(this, 1)); //自己的change listener

        btOK.setOnClickListener(this);
        btCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int buttonId = view.getId();
        // 任意按钮都会关闭对话框,确定时先保存设置
        if (buttonId == R.id.btOK) {
            // Mode 0 is private mode. apply writes in the background, so the dialog closes without
            // waiting for storage.
            SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("AbdcLetterSound", this.letterSound);
            editor.putBoolean("AbdcWordAnimate", this.wordAnimate);
            editor.apply();
            dialog.dismiss();
        }
        // After OK has already dismissed the dialog, isShowing is false and this step does
        // nothing; for Cancel it is the only dismissal.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
