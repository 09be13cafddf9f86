package com.cysaren.cz.columns.dorralin;

import android.view.View;

import app.dorralin.audio.ToggleSettings;

/**
 * The menu button of the picture-book word page opens its settings (spelling sound, spinning
 * picture); the page reads them again when it is shown next.
 */
public final class HbSettingsClickListener implements View.OnClickListener {
    public final hbWordMain host;

    public HbSettingsClickListener(hbWordMain host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.activity.playClickSound();
        new ToggleSettings(host.activity, host.letterSoundEnabled, host.animateEnabled).show();
    }
}
