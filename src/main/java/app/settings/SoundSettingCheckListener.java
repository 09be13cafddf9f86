/*
 * Keeps three sound switches in step with both MainApp.settings and the WSQSBXGNYYFiles
 * preferences: mode 0 is OpenAudio, mode 1 is LetterSound and any other mode is AutoNext. Each
 * change sets the matching in-memory field and writes the same boolean under its key.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.Settings.SoundSetting;

import app.data.UserSession;

public final class SoundSettingCheckListener implements CompoundButton.OnCheckedChangeListener {
    // 0: "OpenAudio", 1: "LetterSound", otherwise: "AutoNext"
    public final int mode;
    public final SoundSetting setting;

    public SoundSettingCheckListener(SoundSetting setting, int mode) {
        this.mode = mode;
        this.setting = setting;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0:
                UserSession settings = MainApp.settings;
                Context context = setting.activity;
                settings.openAudio = isChecked;
                SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE).edit();
                editor.putBoolean("OpenAudio", isChecked);
                editor.apply();
                // Here the click sound plays only when audio is switched on, and only after the
                // field and preference are updated; the other modes play it first, before saving.
                if (isChecked)
                    setting.activity.playClickSound();
                break;
            case 1:
                setting.activity.playClickSound();
                settings = MainApp.settings;
                context = setting.activity;
                // LetterSound is held in settings.loggedIn, and AutoNext below is held in
                // settings.remember, so code reading those fields sees these switches.
                settings.loggedIn = isChecked;
                editor = context.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE).edit();
                editor.putBoolean("LetterSound", isChecked);
                editor.apply();
                break;
            default:
                setting.activity.playClickSound();
                settings = MainApp.settings;
                context = setting.activity;
                settings.remember = isChecked;
                editor = context.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE).edit();
                editor.putBoolean("AutoNext", isChecked);
                editor.apply();
        }
    }
}
