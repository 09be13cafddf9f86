/*
 * Copies choices from the video settings dialog's radio groups into the dialog's fields. The
 * constructor's group type picks the field: 0 sets showTextMode, 1 sets completeMode, and any
 * other value sets originalSound.
 */
package com.cysaren.cz.columns.video;

import android.widget.RadioGroup;

import com.cysaren.cz.R;

public final class RadioGroupCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int groupType;
    public final VideoSettingsDialog dialog;

    public RadioGroupCheckListener(VideoSettingsDialog settingsDialog, int groupType) {
        this.groupType = groupType;
        this.dialog = settingsDialog;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, final int checkedId) {
        switch (this.groupType) {
            case 0: {
                // subtitles: 1 English, 2 Chinese, 0 otherwise
                if (checkedId == R.id.rbEn) {
                    this.dialog.showTextMode = 1;
                } else if (checkedId == R.id.rbZh) {
                    this.dialog.showTextMode = 2;
                } else {
                    // Any other id, including the -1 a RadioGroup reports when cleared, falls back
                    // to 0.
                    this.dialog.showTextMode = 0;
                }
                return;
            }
            case 1: {
                // play mode: 1 repeat, 2 play next, 0 otherwise
                if (checkedId == R.id.rbRecycle) {
                    this.dialog.completeMode = 1;
                } else if (checkedId == R.id.rbPlayNext) {
                    this.dialog.completeMode = 2;
                } else {
                    // As with subtitles, an unmatched or cleared selection gives 0.
                    this.dialog.completeMode = 0;
                }
                return;
            }
            default: {
                // originalSound is true only when rbOrigin is checked, and every other id gives
                // false.
                this.dialog.originalSound = checkedId == R.id.rbOrigin;
                return;
            }
        }
    }
}
