package com.cysaren.cz.columns.letter;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.SettingsDialog;

/**
 * The letter page's menu opens the letter-sound / picture-animation settings it shares with the
 * memorise-words cards (prefs AbdcLetterSound, AbdcWordAnimate); the next word reads them again.
 */
public final class LetterActionClickListener implements View.OnClickListener {
    public final LetterMain letterMain;

    public LetterActionClickListener(LetterMain letterMain) {
        this.letterMain = letterMain;
    }

    @Override
    public void onClick(View view) {
        SettingsDialog settings = new SettingsDialog(letterMain.activity, letterMain.soundOn, letterMain.animateWord);
        Dialog dialog = settings.dialog;
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setContentView(settings.view);
            dialog.getWindow().setLayout((int) (MainApp.reserved * 0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
