/*
 * Handles the two DtWordOnline switches by kind: 0 sets lp (loop) and any other value sets ro
 * (disturb). Each branch acts only when the checked state differs from the field. It then plays
 * the click sound, stores the field and saves it to the "WSQSBXGNYYFiles" preferences. The disturb
 * branch also pauses playback through pauseWord before the change and calls buildWordList after it
 * is saved.
 */
package com.cysaren.reader.columns.tingxie;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.listeners.AppUtils;

public final class WordOnlineToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final DtWordOnline online;
    public final int kind;

    public WordOnlineToggleListener(DtWordOnline online, int kind) {
        this.kind = kind;
        this.online = online;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        DtWordOnline instance = online;
        switch (kind) {
            case 0:
                // A callback repeating the state already held is ignored, so there is no sound and
                // no preference write.
                if (instance.lp != checked) {
                    instance.activity.playClickSound();
                    instance.lp = checked;
                    SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                    editor.putBoolean("DTWordOnlineLoop", instance.lp);
                    editor.apply();
                }
                break;
            default:
                if (instance.ro != checked) {
                    instance.activity.playClickSound();
                    // Pausing comes before the flag change and the list rebuild, so the rebuild
                    // runs with playback already paused.
                    DtWordOnline.pauseWord(instance);
                    instance.ro = checked;
                    SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                    editor.putBoolean("DTWordOnlineDisturb", instance.ro);
                    editor.apply();
                    // buildWordList runs after ro is stored, so it reads the new disturb value.
                    instance.buildWordList();
                }
                break;
        }
    }
}
