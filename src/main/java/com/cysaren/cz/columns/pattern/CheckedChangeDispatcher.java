package com.cysaren.cz.columns.pattern;

import android.widget.CompoundButton;

import com.google.android.material.chip.ChipGroup;
import com.cysaren.cz.columns.video.VideoSettingsDialog;

/**
 * callOrder decides the holder's type. A holder of the wrong type throws ClassCastException.
 */
public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int callOrder;
    public final Object holder;

    public CheckedChangeDispatcher(int callOrder, Object holder) {
        this.callOrder = callOrder;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (callOrder) {
            case 0:
                ((PatternSettingsDialog) holder).continueReading = isChecked;
                break;
            case 1:
                ((VideoSettingsDialog) holder).continueReading = isChecked;
                break;
            // Any callOrder other than 0 or 1 requires a ChipGroup holder.
            default:
                ChipGroup group = (ChipGroup) holder;
                if (group.梴笖琌敋饟) {
                    return;
                }
                int newId = view.getId();
                if (isChecked) {
                    if (group.lLlLIL != -1 && group.lLlLIL != newId && group.v6bcabc8) {
                        group.鵰熅檁(group.lLlLIL, false);
                    }
                    ChipGroup.uwqtq2gukngrgq0(group, newId);
                } else {
                    if (group.lLlLIL == newId) {
                        ChipGroup.uwqtq2gukngrgq0(group, -1);
                    }
                }
                break;
        }
    }
}
