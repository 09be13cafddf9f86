/*
 * Seek bar listener that copies the bar's progress into a PracticeLauncher field and into a hint
 * text, choosing the field by the state fixed at construction. Only onProgressChanged acts; the
 * touch callbacks do nothing.
 */
package com.cysaren.cz.columns.word;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public final class WordSettingSeekListener implements SeekBar.OnSeekBarChangeListener {
    // 0 edits the read interval, any other value the repeat count
    public final int state;
    public final PracticeLauncher settings;
    public final TextView hintText;

    public WordSettingSeekListener(PracticeLauncher practiceLauncher, TextView textView, int state) {
        this.state = state;
        settings = practiceLauncher;
        hintText = textView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so progress set from code also updates the settings.
        switch (state) {
            case 0:
                // Progress maps straight to seconds, so progress 3 shows 3 and sets readInterval
                // to 3.
                hintText.setText(String.format(Locale.CHINESE, "读音间隔：%d秒", progress));
                settings.readInterval = progress;
                break;

            default:
                // The count is progress plus one, so progress 0 stores 1 and progress 4 stores 5.
                hintText.setText(String.format(Locale.CHINESE, "重复次数：%d次", progress + 1));
                settings.repeatCount = progress + 1;
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (state) {

            default:
                 break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (state) {

            default:
                break;
        }
    }
}
