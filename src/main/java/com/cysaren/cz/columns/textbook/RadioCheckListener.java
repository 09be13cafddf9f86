/*
 * Turns a radio button choice in the textbook settings dialog into a field on that dialog. The
 * constructor's int decides which of the three groups this listener serves.
 */
package com.cysaren.cz.columns.textbook;

import android.widget.RadioGroup;

import com.cysaren.cz.R;

    /**
     * i picks the field to set: 0 textMode, 1 loopMode, any other value originalSound.
     */
    public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
        public final int i;
        public final TextSettingsDialog settings;

        public RadioCheckListener(TextSettingsDialog textSettingsDialog,int showExtraInfo) {
            this.i = showExtraInfo;
            this.settings = textSettingsDialog;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (i) {
                case 0: {
                    TextSettingsDialog settings = this.settings;
                    // The English button gives textMode 1 and the Chinese button gives 2. Any
                    // other checked id, including -1 when the group is cleared, falls back to 0.
                    if (checkedId == R.id.rbEn) {
                        settings.textMode = 1;
                    } else if (checkedId == R.id.rbZh) {
                        settings.textMode = 2;
                    } else {
                        settings.textMode = 0;
                    }
                    break;
                }
                case 1: {
                    TextSettingsDialog settings = this.settings;
                    // Loop mode follows the same pattern: the unit button gives 1, the book button
                    // gives 2, and any other id gives 0.
                    if (checkedId == R.id.rbUnit) {
                        settings.loopMode = 1;
                    } else if (checkedId == R.id.rbBook) {
                        settings.loopMode = 2;
                    } else {
                        settings.loopMode = 0;
                    }
                    break;
                }
                default: {
                    // originalSound is true only while the origin button is checked; any other id
                    // sets it to false.
                    this.settings.originalSound = checkedId == R.id.rbOrigin;
                    break;
                }
            }
        }
    }
