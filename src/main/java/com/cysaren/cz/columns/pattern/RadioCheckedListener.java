/*
 * One listener class serves three radio groups of the pattern settings dialog, and kind picks
 * which dialog field a checked change writes. Kind 0 sets showTextMode, kind 1 sets completeMode,
 * and any other kind sets originalSound.
 */
package com.cysaren.cz.columns.pattern;

import android.widget.RadioGroup;

import com.cysaren.cz.R;

public final class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final PatternSettingsDialog target;

    public RadioCheckedListener(PatternSettingsDialog target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (this.kind) {
            case 0: {
                PatternSettingsDialog dialog = this.target;
                // rbEn gives 1, rbZh gives 2, and any other checked id gives 0. That includes -1
                // when the group is cleared.
                if (checkedId == R.id.rbEn) {
                    dialog.showTextMode = 1;
                } else if (checkedId == R.id.rbZh) {
                    dialog.showTextMode = 2;
                } else {
                    dialog.showTextMode = 0;
                }
                break;
            }

            case 1: {
                PatternSettingsDialog dialog = this.target;
                if (checkedId == R.id.rbRecycle) {
                    dialog.completeMode = 1;
                } else if (checkedId == R.id.rbPlayNext) {
                    dialog.completeMode = 2;
                } else {
                    dialog.completeMode = 0;
                }
                break;
            }

            default: {
                PatternSettingsDialog dialog = this.target;
                // Only rbOrigin counts as true; every other id sets the flag false.
                boolean isOrigin = checkedId == R.id.rbOrigin;
                dialog.originalSound = isOrigin;
            }
        }
    }
}
