/*
 * Applies the three DtWordOnline seek bars by kind: 0 is the interval in seconds, 1 is the repeat
 * count and any other value is the speech speed. Each branch converts progress, updates its label
 * view and saves the result under a "DTWordOnline…" key in the "WSQSBXGNYYFiles" preferences. The
 * interval and repeat branches only act on a real change and play a click sound. The speed branch
 * runs on every callback without a check.
 */
package com.cysaren.reader.columns.tingxie;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import java.util.Locale;

import app.listeners.AppUtils;

public final class WordOnlineSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final DtWordOnline online;
    public final int kind;

    public WordOnlineSeekListener(DtWordOnline online, int kind) {
        this.kind = kind;
        this.online = online;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DtWordOnline instance = online;
        switch (kind) {
            case 0:
                // Progress maps one-to-one to seconds, so progress 5 sets interval 5 and shows
                // "读音间隔：5秒".
                if (instance.interval != progress) {
                    instance.activity.playClickSound();
                    String text = String.format(Locale.CHINESE, "读音间隔：%d秒", progress);
                    instance.il_value.setText(text);
                    instance.interval = progress;
                    SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                    editor.putInt("DTWordOnlineInterval", instance.interval);
                    editor.apply();
                }
                break;
            case 1:
                // Progress is shifted by one so the count never drops below 1. Progress 2 stores
                // rl as 3 and shows "重复次数：3次".
                int repeat = progress + 1;
                if (repeat != instance.rl) {
                    instance.activity.playClickSound();
                    String text = String.format(Locale.CHINESE, "重复次数：%d次", repeat);
                    instance.rp_value.setText(text);
                    instance.rl = repeat;
                    SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                    editor.putInt("DTWordOnlineRepeat", instance.rl);
                    editor.apply();
                }
                break;
            default:
                // pl holds speed in tenths, offset by 3 from progress. Progress 10 gives pl 13,
                // shown as "语速：1.3 较快".
                instance.pl = progress + 3;
                String text = String.format(Locale.CHINESE, "语速：%.1f", instance.pl / 10.0);
                // The checks run in order, so each value falls into the first band it meets: below
                // 6, below 8, below 10, equal to 10, below 13, below 16, otherwise very fast.
                if (instance.pl < 6) {
                    text += " " + "很慢";
                } else if (instance.pl < 8) {
                    text += " " + "较慢";
                } else if (instance.pl < 10) {
                    text += " " + "稍慢";
                } else if (instance.pl == 10) {
                    text += " " + "正常";
                } else if (instance.pl < 13) {
                    text += " " + "稍快";
                } else if (instance.pl < 16) {
                    text += " " + "较快";
                } else {
                    text += " " + "很快";
                }
                instance.pp_value.setText(text);
                SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                editor.putInt("DTWordOnlineSpeed", instance.pl);
                editor.apply();
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Drag start and stop need no handling. Progress updates alone drive the settings.
        switch (kind) {
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {
        }
    }
}
