/*
 * Builds a settings dialog for speed, displayed text and sound source, seeded from the
 * constructor's values. The seek bar and the two radio groups write back into the public fields
 * speed, showTextMode and originalSound through listeners that hold this object. On OK those
 * fields are saved to shared preferences and sent to the dispatcher with code 1. A click that
 * leaves the dialog showing, such as Cancel, sends code 0 with zeroed values.
 */
package com.cysaren.cz.columns.diandu;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dispatch.EventDispatcher;
import com.cysaren.cz.R;
import com.cysaren.cz.columns.textbook.SpeedSeekListener;

import java.util.Locale;

public final class TextSettingsDialog implements View.OnClickListener {
    public final Dialog dialog;
    public final View dialogView;
    public final EventDispatcher dispatcher;

    /**
     * Speed in tenths: 10 reads as 1.0 and is labelled normal.
     */
    public int speed;
    public int showTextMode;
    /**
     * True for rbOrigin, false for rbRecord.
     */
    public boolean originalSound;

    public final Context context;

    public TextSettingsDialog(Context context, EventDispatcher dispatcher, int initialSpeed, int initialTextMode, boolean initialOriginalSound) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.dialogView = View.inflate(context, R.layout.dialog_textsettings, null);
        this.dialog = new Dialog(context, R.style.DialogTools);

        Button okButton = (Button) this.dialogView.findViewById(R.id.btOK);
        Button cancelButton = (Button) this.dialogView.findViewById(R.id.btCancel);
        SeekBar speedSeekBar = (SeekBar) this.dialogView.findViewById(R.id.sbSpeed);
        TextView speedTextView = (TextView) this.dialogView.findViewById(R.id.tvSpeed);
        RadioGroup textRadios = (RadioGroup) this.dialogView.findViewById(R.id.rgText);
        RadioGroup voiceRadios = (RadioGroup) this.dialogView.findViewById(R.id.rgVoice);
        LinearLayout checkBoxLayout = (LinearLayout) this.dialogView.findViewById(R.id.llCheckBox);
        // The checkbox and read-time rows of the layout are hidden, since nothing here reads them.
        checkBoxLayout.setVisibility(View.GONE);
        LinearLayout readTimeLayout = (LinearLayout) this.dialogView.findViewById(R.id.llReadTime);
        readTimeLayout.setVisibility(View.GONE);

        this.speed = initialSpeed;
        this.showTextMode = initialTextMode;
        this.originalSound = initialOriginalSound;
        // The seek bar is offset by 3, so progress 0 stands for speed 3, and an initialSpeed of 10
        // gives progress 7.
        speedSeekBar.setProgress(initialSpeed - 3);
        // The label divides speed by ten to one decimal, so a speed of 12 shows 1.2 followed by
        // 稍快, because 12 is not below 10 but is below 13.
        String speedLabel = String.format(Locale.CHINESE, "语速：%.1f", speed / 10.0);
        if (speed < 6) {
            speedLabel += " 很慢";
        } else if (speed < 8) {
            speedLabel += " 较慢";
        } else if (speed < 10) {
            speedLabel += " 稍慢";
        } else if (speed == 0xa) {
            speedLabel += " 正常";
        } else if (speed < 13) {
            speedLabel += " 稍快";
        } else if (speed < 16) {
            speedLabel += " 较快";
        } else {
            speedLabel += " 很快";
        }
        speedTextView.setText(speedLabel);
        // Same codes as SentencePlayDialog: 1 English only, 2 Chinese only, anything else both.
        if (showTextMode == 1) {
            textRadios.check(R.id.rbEn);
        } else if (showTextMode == 2) {
            textRadios.check(R.id.rbZh);
        } else {
            textRadios.check(R.id.rbENZH);
        }
        if (originalSound) {
            voiceRadios.check(R.id.rbOrigin);
        } else {
            voiceRadios.check(R.id.rbRecord);
        }
        // Listeners are attached after the check() calls above, so seeding the radio groups fires
        // none of them.
        speedSeekBar.setOnSeekBarChangeListener(new SpeedSeekListener(this, speedTextView, 2));
        textRadios.setOnCheckedChangeListener(new RadioCheckListener(this, 0));
        voiceRadios.setOnCheckedChangeListener(new RadioCheckListener(this, 1));
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View clickedView) {
        EventDispatcher eventDispatcher;
        int clickedId = clickedView.getId();
        eventDispatcher = this.dispatcher;
        Dialog dialog = this.dialog;
        if (clickedId == R.id.btOK) {
            // Writes to the WSQSBXGNYYFiles preferences in mode 0 (private). apply() saves
            // asynchronously.
            SharedPreferences.Editor editor = this.context.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", 0).edit();
            editor.putInt("DDSpeed", speed);
            editor.putInt("DDShowTextMode", showTextMode);
            editor.putBoolean("DDOriginalSound", originalSound);
            editor.apply();
            // Code 1 carries the edited values that the listeners have written into the fields.
            eventDispatcher.applyPlaybackSettings(1, speed, showTextMode, originalSound);
            dialog.dismiss();
        }
        // This branch runs for any click while the dialog is still showing, so Cancel reaches it
        // without the save above.
        if ((dialog != null) && (dialog.isShowing())) {
            // Code 0 sends zeros and false, not the edited fields.
            eventDispatcher.applyPlaybackSettings(0,0,0,false);
            dialog.dismiss();
        }
    }
}
