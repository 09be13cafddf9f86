/*
 * Opens the text settings dialog on click, seeding it with the fragment's current speed, text mode
 * and original-sound flag plus an EventDispatcher built from 23 and this listener.
 */
package com.cysaren.cz.columns.diandu;

import app.dispatch.EventDispatcher;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.cysaren.cz.application.MainApp;

public final class MenuClickListener implements View.OnClickListener {
    public final trackFragment fragment;

    public MenuClickListener(trackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TextSettingsDialog dialogFragment = new TextSettingsDialog(fragment.activity, new EventDispatcher(23, this), fragment.speed, fragment.showTextMode, fragment.originalSound);
        Dialog dialog = dialogFragment.dialog;
        // Without a dialog or window there is nothing to size or show, so the click is ignored.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setContentView(dialogFragment.dialogView);
        // The width is 0.88 of MainApp.reserved, truncated to an int. For example, 1000 gives 880.
        // The dialog is not cancelable, so the back key does not dismiss it.
        dialog.getWindow().setLayout((int) (MainApp.reserved * 0.88), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
    }
}
