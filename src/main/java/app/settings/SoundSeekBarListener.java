/*
 * Reacts to seek bar moves on the sound settings screen: in mode 0 progress is the interval in
 * seconds between readings, and in any other mode it is a zero-based repeat count. Each change
 * updates the label, copies the value into MainApp.settings and writes it to the WSQSBXGNYYFiles
 * preferences, so the setting survives restarts. The tracking callbacks do nothing.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.Settings.SoundSetting;

import java.util.Locale;

import app.data.UserSession;

public final class SoundSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    // 0: interval between readings, otherwise: repeat count
    public final int mode;
    public final SoundSetting setting;
    public final TextView label;

    public SoundSeekBarListener(SoundSetting setting, TextView label, int mode) {
        this.mode = mode;
        this.setting = setting;
        this.label = label;
    }

    private final void reserveOne(SeekBar seekBar) {}
    private final void reserveTwo(SeekBar seekBar) {}
    private final void reserveThree(SeekBar seekBar) {}
    private final void reserveFour(SeekBar seekBar) {}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0:
                // The interval is stored as given, so progress 3 shows 3 seconds and sets both
                // settings.sessionId and AutoNextInterval to 3.
                label.setText(String.format(Locale.CHINESE, "读音间隔：%d秒", progress));
                UserSession settings = MainApp.settings;
                Context context = setting.activity;
                settings.sessionId = progress;
                // apply() writes to disk asynchronously, so a fast drag queues many edits without
                // blocking the UI thread, and the last value stays.
                SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE).edit();
                editor.putInt("AutoNextInterval", progress);
                editor.apply();
                break;
            default:
                // The repeat count is progress plus one, so the bar's zero position means a single
                // play; progress 2 displays 3 times and stores 3 in settings.version and
                // AutoNextRepeat.
                label.setText(String.format(Locale.CHINESE, "重复次数：%d次", progress + 1));
                settings = MainApp.settings;
                context = setting.activity;
                settings.version = progress + 1;
                editor = context.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE).edit();
                editor.putInt("AutoNextRepeat", progress + 1);
                editor.apply();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                break;
            default:
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                break;
            default:
        }
    }
}
