/*
 * Routes one seek-bar listener class to three DtTextPaper settings by kind: 0 is the interval in
 * seconds, 1 is the repeat count and any other value is the speech speed. Each branch turns the
 * raw progress into the stored value, writes a Chinese label and saves the value under its own
 * "DTText…" key in the "WSQSBXGNYYFiles" preferences. Interval and repeat react only to real
 * changes and play a click sound. Speed is rewritten on every progress callback and plays no
 * sound.
 */
package com.cysaren.reader.columns.tingxie;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import java.util.Locale;

import app.listeners.AppUtils;

public final class TextPaperSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final DtTextPaper paper;
    public final int kind;

    public TextPaperSeekListener(DtTextPaper paper, int kind) {
        this.kind = kind;
        this.paper = paper;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DtTextPaper instance = paper;
        switch (kind) {
            case 0:
                // Progress is stored as whole seconds with no offset, so progress 3 gives
                // "读音间隔：3秒" and interval 3.
                if (instance.interval != progress) {
                    instance.activity.playClickSound();
                    String text = String.format(Locale.CHINESE, "读音间隔：%d秒", progress);
                    instance.intervalLabel.setText(text);
                    instance.interval = progress;
                    SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                    editor.putInt("DTTextInterval", instance.interval);
                    editor.apply();
                }
                break;
            case 1:
                // The bar starts at 0 but the count starts at 1, so progress 0 means one
                // repetition and progress 4 means five.
                int repeat = progress + 1;
                if (repeat != instance.repeatCount) {
                    instance.activity.playClickSound();
                    String text = String.format(Locale.CHINESE, "重复次数：%d次", repeat);
                    instance.repeatLabel.setText(text);
                    instance.repeatCount = repeat;
                    SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                    editor.putInt("DTTextRepeat", instance.repeatCount);
                    editor.apply();
                }
                break;
            default:
                // Speed is kept in tenths and offset by 3, so the slowest setting is 0.3. For
                // example, progress 7 gives speed 10, which is shown as "语速：1.0 正常".
                instance.speed = progress + 3;
                String text = String.format(Locale.CHINESE, "语速：%.1f", instance.speed / 10.0);
                // Bands by stored speed: 3–5 very slow, 6–7 slower, 8–9 slightly slow, exactly 10
                // normal, 11–12 slightly fast, 13–15 faster, 16 and above very fast.
                if (instance.speed < 6) {
                    text += " " + "很慢";
                } else if (instance.speed < 8) {
                    text += " " + "较慢";
                } else if (instance.speed < 10) {
                    text += " " + "稍慢";
                } else if (instance.speed == 10) {
                    text += " " + "正常";
                } else if (instance.speed < 13) {
                    text += " " + "稍快";
                } else if (instance.speed < 16) {
                    text += " " + "较快";
                } else {
                    text += " " + "很快";
                }
                instance.speedLabel.setText(text);
                SharedPreferences.Editor editor = AppUtils.getPrefsEditor(instance.activity, "WSQSBXGNYYFiles", 0);
                // The integer tenths value is saved, not the shown decimal.
                editor.putInt("DTTextSpeed", instance.speed);
                editor.apply();
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // No work is done when a drag starts or stops. Every change is handled in
        // onProgressChanged as it happens.
        switch (kind) {
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {
        }
    }
}
