/*
 * Stops playback, then shows a settings dialog built from the current letter-sound and animation
 * flags.
 */
package com.cysaren.cz.columns.readrecord;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.cysaren.cz.application.MainApp;

public final class SettingsClickListener implements View.OnClickListener {

    public final AbdcMain main;

    public SettingsClickListener(AbdcMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        main.activity.stopPlayback();
        SettingsDialog sd = new SettingsDialog(main.activity, main.playLetterSound, main.animateWord);
        Dialog dialog = sd.dialog;
        // The dialog is shown only when both it and its window exist.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setContentView(sd.view);
            // A reserved value of 1000 gives a width of 880 px; the height wraps the content.
            int width = (int) (MainApp.reserved * 0.88);
            dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
            // Back presses and outside touches do not dismiss the dialog.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
