/*
 * Maps each DtWordPaper seek bar to a setting by kind: 0 is the interval in seconds, 1 is the
 * repeat count and any other value is the speech speed. A branch converts progress, refreshes its
 * TextView and saves the value under a "DTWord…" key in the "WSQSBXGNYYFiles" preferences.
 * Interval and repeat change only when the value differs and then play a click sound. Speed is
 * recomputed, relabelled and saved on every callback with no sound.
 */
package com.cysaren.reader.columns.tingxie;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import java.util.Locale;

import app.listeners.AppUtils;

public final class WordPaperSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final DtWordPaper paper;
    public final int kind;

    public WordPaperSeekListener(DtWordPaper paper, int kind) {
        this.kind = kind;
        this.paper = paper;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DtWordPaper instance = paper;
        switch (kind) {
            case 0:
                // intervalTime equals progress directly, so progress 0 means no gap and shows
                // "读音间隔：0秒".
                if (instance.intervalTime != progress) {
                    instance.activity.playClickSound();
                    String text = String.format(Locale.CHINESE, "读音间隔：%d秒", progress);
                    instance.tvInterval.setText(text);
                    instance.intervalTime = progress;
                    SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                    editor.putInt("DTWordInterval", instance.intervalTime);
                    editor.apply();
                }
                break;
            case 1:
                // repeatTime is progress plus one, so the minimum is 1. Progress 9 stores 10 and
                // shows "重复次数：10次".
                int repeat = progress + 1;
                if (repeat != instance.repeatTime) {
                    instance.activity.playClickSound();
                    String text = String.format(Locale.CHINESE, "重复次数：%d次", repeat);
                    instance.tvRepeat.setText(text);
                    instance.repeatTime = repeat;
                    SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                    editor.putInt("DTWordRepeat", instance.repeatTime);
                    editor.apply();
                }
                break;
            default:
                // playSpeed is in tenths with an offset of 3, so progress 0 stores 3 ("0.3 很慢")
                // and progress 7 stores 10 ("1.0 正常").
                instance.playSpeed = progress + 3;
                String text = String.format(Locale.CHINESE, "语速：%.1f", instance.playSpeed / 10.0);
                // The bands are checked from slow to fast: 3–5 very slow, 6–7 slower, 8–9 slightly
                // slow, 10 normal, 11–12 slightly fast, 13–15 faster, 16 and above very fast.
                if (instance.playSpeed < 6) {
                    text += " " + "很慢";
                } else if (instance.playSpeed < 8) {
                    text += " " + "较慢";
                } else if (instance.playSpeed < 10) {
                    text += " " + "稍慢";
                } else if (instance.playSpeed == 10) {
                    text += " " + "正常";
                } else if (instance.playSpeed < 13) {
                    text += " " + "稍快";
                } else if (instance.playSpeed < 16) {
                    text += " " + "较快";
                } else {
                    text += " " + "很快";
                }
                instance.tvSpeed.setText(text);
                SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                // The integer playSpeed is saved as is. Its label shows it divided by 10 with one
                // decimal place.
                editor.putInt("DTWordSpeed", instance.playSpeed);
                editor.apply();
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Nothing happens at drag start or end. Each progress step is already applied in
        // onProgressChanged.
        switch (kind) {
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {
        }
    }
}
