/*
 * Handles the two switches of DtTextOnline, chosen by kind: 0 is the loop switch and any other
 * value is the disturb switch. Each branch acts only when the new checked state differs from the
 * stored field. It then plays the click sound, stores the value and saves it under its own key in
 * the "WSQSBXGNYYFiles" preferences. The disturb switch also pauses playback first and rebuilds
 * the list afterwards.
 */
package com.cysaren.reader.columns.tingxie;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.listeners.AppUtils;

public final class TextOnlineToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final DtTextOnline online;
    public final int kind;

    public TextOnlineToggleListener(DtTextOnline online, int kind) {
        this.kind = kind;
        this.online = online;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        DtTextOnline instance = online;
        switch (kind) {
            case 0:
                // The equality guard means a callback carrying the state already held plays no
                // sound and writes nothing.
                if (instance.loop != checked) {
                    instance.activity.playClickSound();
                    instance.loop = checked;
                    SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                    editor.putBoolean("DTTextOnlineLoop", instance.loop);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so this handler does not block the UI thread.
                    editor.apply();
                }
                break;
            default:
                if (instance.disturb != checked) {
                    instance.activity.playClickSound();
                    // Playback is paused before the flag changes, so populateList only runs after
                    // pausePlayback has been called.
                    DtTextOnline.pausePlayback(instance);
                    instance.disturb = checked;
                    SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                    editor.putBoolean("DTTextOnlineDisturb", instance.disturb);
                    editor.apply();
                    // The list is rebuilt only after the new disturb value has been stored, so
                    // populateList reads the updated flag.
                    instance.populateList();
                }
                break;
        }
    }
}
