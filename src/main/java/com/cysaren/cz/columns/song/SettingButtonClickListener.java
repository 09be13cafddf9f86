/*
 * Greys out the settings button's top icon, then passes the current display, sound, continuation
 * and completion options into a settings dialog.
 */
package com.cysaren.cz.columns.song;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.cz.columns.video.VideoSettingsDialog;

/**
 * Opens VideoSettingsDialog with songMain's settings as they are at click time. The result comes
 * back through a TaggedCallbackHandler tagged 9.
 */
public final class SettingButtonClickListener implements View.OnClickListener {

    /**
     * The button whose top drawable switches to the disabled icon on click, held apart from the
     * clicked view passed to onClick.
     */
    public final Button button;

    public final songMain main;

    public SettingButtonClickListener(songMain videomain, Button button) {
        this.main = videomain;
        this.button = button;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        songMain videomain = this.main;
        Drawable drawable = videomain.getResources().getDrawable(R.drawable.ic_settings_dis);
        // Only the top drawable is set; left, right and bottom are cleared to null.
        this.button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        // Argument order is showTextMode, originalSound, readTextContinue, onCompleteMode; that
        // same onCompleteMode decides what PlaybackCompletionListener does after a clip ends.
        new VideoSettingsDialog(videomain.activity, new TaggedCallbackHandler(9, this), videomain.showTextMode, videomain.originalSound, videomain.readTextContinue, videomain.onCompleteMode).show();
    }
}
