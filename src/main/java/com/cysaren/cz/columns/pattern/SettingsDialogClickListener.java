/*
 * Opens the pattern settings dialog from the follow screen's settings button. It swaps the
 * button's icon, then builds the dialog from the screen's current text, sound, continue and
 * complete options. The dialog gets a callback handler tagged 5 that refers back to this listener.
 * Finally it sizes, locks and shows the dialog.
 */
package com.cysaren.cz.columns.pattern;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;

public final class SettingsDialogClickListener implements View.OnClickListener {

    public final Button button;
    public final patternFollow follow;
    public SettingsDialogClickListener(patternFollow follow, Button button) {
        this.follow = follow;
        this.button = button;
    }

    @Override
    public void onClick(View arg0) {
        patternFollow main = this.follow;

        // Only the top compound drawable is set; left, right and bottom are cleared to null.
        Drawable drawable = main.getResources().getDrawable(R.drawable.ic_settings_dis);
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        PatternSettingsDialog dialog = new PatternSettingsDialog(
                main.activity,
                new TaggedCallbackHandler(5,
                        this),
                main.showTextMode,
                main.originalSound,
                main.readTextContinue,
                main.completeMode);
        Dialog dialog2 = dialog.dialog;
        // If the dialog or its window was not created, it returns without showing, and the button
        // keeps the swapped icon.
        if (dialog2==null || dialog2.getWindow()==null) {
            return;
        }

        dialog.dialog.getWindow().setContentView(dialog.dialogView);
        // Width is 88% of MainApp.reserved, so 1080 gives 950 after the int cast truncates 950.4;
        // height -2 is WRAP_CONTENT.
        dialog.dialog.getWindow().setLayout((int)(MainApp.reserved*0.88), -2);
        // Not cancelable, so the back key or an outside touch will not dismiss it.
        dialog.dialog.setCancelable(false);
        dialog.dialog.show();
    }

}
