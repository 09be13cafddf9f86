/*
 * Copies a checkbox's checked state into the continueReading flag of one of two settings dialogs,
 * picked by callOrder.
 */
package com.cysaren.cz.columns.pattern;

import android.widget.CompoundButton;

import com.cysaren.cz.columns.video.VideoSettingsDialog;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int callOrder;
    public final Object holder;

    public CheckedChangeDispatcher(int callOrder, Object holder) {
        this.callOrder = callOrder;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Case 0 needs holder to be a PatternSettingsDialog and case 1 a VideoSettingsDialog, or
        // the cast throws ClassCastException; any other callOrder does nothing.
        switch (callOrder) {
            case 0:
                ((PatternSettingsDialog) holder).continueReading = isChecked;
                break;
            case 1:
                ((VideoSettingsDialog) holder).continueReading = isChecked;
                break;
        }
    }
}
