/*
 * Turns a radio-group selection into a field of a TextSettingsDialog. Mode 0 sets the text display
 * code, and any other mode sets the sound flag. The dialog reads those fields only when OK is
 * tapped.
 */
package com.cysaren.cz.columns.diandu;

import android.widget.RadioGroup;

import com.cysaren.cz.R;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final TextSettingsDialog dialog;

    public RadioCheckListener(TextSettingsDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int index) {
        // Mode 0 maps rbEn to 1 and rbZh to 2. Any other id, including -1 when the group is
        // cleared, gives 0.
        switch (this.mode) {
            case 0:
                if (index == R.id.rbEn) {
                    dialog.showTextMode = 1;
                } else if (index == R.id.rbZh) {
                    dialog.showTextMode = 2;
                } else {
                    dialog.showTextMode = 0;
                }
                return;
            default:
                // Every id other than rbOrigin, rbRecord included, sets originalSound to false.
                boolean flag = index == R.id.rbOrigin;
                dialog.originalSound = flag;
            return;
        }
    }
}
