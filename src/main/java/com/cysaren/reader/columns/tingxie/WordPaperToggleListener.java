/*
 * Handles the two DtWordPaper switches by kind: 0 toggles soundLoop and any other value toggles
 * randomOrder. A branch runs only when the checked state differs from the stored field. It plays
 * the click sound, stores the value and saves it under "DTWordLoop" or "DTWordDisturb" in the
 * "WSQSBXGNYYFiles" preferences. The random-order branch also pauses playback first and rebuilds
 * the word list last.
 */
package com.cysaren.reader.columns.tingxie;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.listeners.AppUtils;

public final class WordPaperToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final DtWordPaper paper;
    public final int kind;

    public WordPaperToggleListener(DtWordPaper paper, int kind) {
        this.kind = kind;
        this.paper = paper;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        DtWordPaper instance = paper;
        switch (kind) {
            case 0:
                // The inequality check skips callbacks that carry the current value, so they cause
                // no sound and no write.
                if (instance.soundLoop != checked) {
                    instance.activity.playClickSound();
                    instance.soundLoop = checked;
                    SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                    editor.putBoolean("DTWordLoop", instance.soundLoop);
                    editor.apply();
                }
                break;
            default:
                if (instance.randomOrder != checked) {
                    instance.activity.playClickSound();
                    // pausePlay is called before randomOrder changes, so playback is paused before
                    // buildWordList rebuilds the list.
                    DtWordPaper.pausePlay(instance);
                    instance.randomOrder = checked;
                    SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                    editor.putBoolean("DTWordDisturb", instance.randomOrder);
                    editor.apply();
                    // The list is rebuilt after the new randomOrder value is stored and saved, so
                    // buildWordList reads the updated flag.
                    instance.buildWordList();
                }
                break;
        }
    }
}
