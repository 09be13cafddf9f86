/*
 * Writes a check box's state into one of two flags on the shared PracticeLauncher, with the flag
 * chosen by the index fixed when the listener is built.
 */
package com.cysaren.cz.columns.word;

import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int index;
    public final PracticeLauncher options;

    public CheckChangeListener(PracticeLauncher options, int index) {

        this.index = index;
        this.options = options;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Index 0 sets optionOne, and every other index, including negative ones, sets optionTwo.
        switch (index) {

            case 0:
                options.optionOne = isChecked;
                break;

            default:
                options.optionTwo = isChecked;
                break;
        }
    }
}
