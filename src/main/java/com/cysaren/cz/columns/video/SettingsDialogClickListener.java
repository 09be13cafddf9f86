/*
 * Opens the video settings dialog, filled with the screen's current values, after switching the
 * settings button's top icon to ic_settings_dis.
 */
package com.cysaren.cz.columns.video;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;

public final class SettingsDialogClickListener implements View.OnClickListener {
    public final videoMain main;
    public final Button settingsButton;

    public SettingsDialogClickListener(videoMain videomain, Button button) {
        this.main = videomain;
        this.settingsButton = button;
    }

    @Override
    public void onClick(View v) {
        final videoMain videomain = this.main;
        final Drawable drawable = videomain.getResources().getDrawable(R.drawable.ic_settings_dis);
        // The drawable goes in the top slot, above the button text.
        this.settingsButton.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, drawable, (Drawable) null, (Drawable) null);
        // The dialog starts from the current text mode, original sound, read-on and on-complete values.
        new VideoSettingsDialog(videomain.activity, new TaggedCallbackHandler(17, this), videomain.textMode, videomain.originalSound, videomain.continueReading, videomain.completeMode).show();
    }
}
