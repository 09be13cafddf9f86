/*
 * Opens the video settings dialog for rhymeMain. It first switches the clicked button's top icon
 * to the disabled look, then passes in the four current settings values.
 */
package com.cysaren.cz.columns.rhyme;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.cz.columns.video.VideoSettingsDialog;

/**
 * Opens VideoSettingsDialog with rhymeMain's settings; the result comes back through the
 * TaggedCallbackHandler tagged 24.
 */
public final class RhymeSettingsClickListener implements View.OnClickListener {
    public final rhymeMain main;
    public final Button button;

    public RhymeSettingsClickListener(rhymeMain main, Button button) {
        this.main = main;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        rhymeMain rhyme = this.main;
        Drawable drawable = rhyme.getResources().getDrawable(R.drawable.ic_settings_dis);
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        // The handler carries tag 24 and this listener, so the dialog's result comes back through
        // it. The settings are read at the moment of the click.
        new VideoSettingsDialog(rhyme.activity, new TaggedCallbackHandler(24, this), rhyme.showTextMode,
                rhyme.originalSound, rhyme.readTextContinue, rhyme.onCompleteMode).show();
    }
}
