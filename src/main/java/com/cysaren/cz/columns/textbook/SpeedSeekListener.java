/*
 * Maps a seek bar's position to a reading setting and shows the result in a label. The mode
 * chooses the target: 0 sets speed on the textbook settings dialog, 1 sets its follow-read time,
 * and any other value sets speed on the diandu package's settings dialog. The listener field is
 * cast to the dialog type for the mode, so passing the wrong dialog throws ClassCastException on
 * the first change. Starting or stopping a drag does nothing in every mode.
 */
package com.cysaren.cz.columns.textbook;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

    public final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
        public final int mode;
        public final View.OnClickListener listener;
        public final TextView label;

        public SpeedSeekListener(View.OnClickListener dialog, TextView messageText, int mode) {
            this.mode = mode;
            this.listener = dialog;
            this.label = messageText;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (mode) {
                case 0: {
                    TextSettingsDialog dialog = (TextSettingsDialog) listener;
                    // Speed is stored in tenths. Progress 0 gives 3, shown as 0.3, and progress 7
                    // gives 10, shown as "语速：1.0 正常".
                    dialog.speed = progress + 3;
                    // Locale.CHINESE keeps the decimal separator a dot whatever the device locale
                    // is.
                    String message = String.format(Locale.CHINESE, "语速：%.1f", (double) dialog.speed / 10);
                    // The bands are: below 6 very slow, 6 to 7 slower, 8 to 9 slightly slow,
                    // exactly 10 normal, 11 to 12 slightly fast, 13 to 15 faster, and 16 and up
                    // very fast.
                    if (dialog.speed < 6) {
                        message += " 很慢";
                    } else if (dialog.speed < 8) {
                        message += " 较慢";
                    } else if (dialog.speed < 10) {
                        message += " 稍慢";
                    } else if (dialog.speed == 10) {
                        message += " 正常";
                    } else if (dialog.speed < 13) {
                        message += " 稍快";
                    } else if (dialog.speed < 16) {
                        message += " 较快";
                    } else {
                        message += " 很快";
                    }
                    label.setText(message);
                    break;
                }
                case 1:
                    ((TextSettingsDialog) listener).readTime = progress + 1;
                    label.setText(String.format(Locale.CHINESE, "跟读预留时长：%d秒", ((TextSettingsDialog) listener).readTime));
                    break;
                default: {
                    com.cysaren.cz.columns.diandu.TextSettingsDialog dialog = (com.cysaren.cz.columns.diandu.TextSettingsDialog) listener;
                    // Uses the same +3 offset and the same bands as mode 0, but writes to the
                    // other dialog's speed field.
                    dialog.speed = progress + 3;
                    String message = String.format(Locale.CHINESE, "语速：%.1f", (double) dialog.speed / 10);
                    if (dialog.speed < 6) {
                        message += " 很慢";
                    } else if (dialog.speed < 8) {
                        message += " 较慢";
                    } else if (dialog.speed < 10) {
                        message += " 稍慢";
                    } else if (dialog.speed == 10) {
                        message += " 正常";
                    } else if (dialog.speed < 13) {
                        message += " 稍快";
                    } else if (dialog.speed < 16) {
                        message += " 较快";
                    } else {
                        message += " 很快";
                    }
                    label.setText(message);
                    break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            switch (mode) {
                case 0:
                    break;
                case 1:
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (mode) {
                case 0:
                    break;
                case 1:
                    break;
                default:
                    break;
            }
        }
    }
