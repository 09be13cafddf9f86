/*
 * Forwards check-box toggles into one of two boolean settings on the owning SettingsDialog, chosen
 * by the kind given when the listener is built.
 */
package com.cysaren.cz.columns.readrecord;

import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsDialog owner;
    public final int kind;
    public CheckChangeListener(SettingsDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // Kind 0 writes letterSound, and any other value writes wordAnimate, so no toggle is ever
        // ignored.
        switch (kind) {
            case 0: {
                owner.letterSound = isChecked;
                return;
            }
            default: {
                owner.wordAnimate = isChecked;
            }
        }
    }

}
