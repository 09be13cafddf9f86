package app.dorralin.audio;

import android.widget.CompoundButton;

/** Writes a checkbox's state into one of two flags of its owner, chosen by {@link #index}. */
public final class ToggleCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final int index;
    public final ToggleSettings owner;

    public ToggleCheckListener(ToggleSettings owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Index 0 sets primaryEnabled; every other index, not only 1, sets secondaryEnabled.
        switch(this.index) {
        case 0:
            this.owner.primaryEnabled = isChecked;
            break;
        default:
            this.owner.secondaryEnabled = isChecked;
        }

    }
}
