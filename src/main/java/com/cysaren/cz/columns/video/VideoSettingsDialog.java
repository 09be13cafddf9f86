package com.cysaren.cz.columns.video;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.cz.columns.pattern.CheckedChangeDispatcher;

/**
 * Play settings of the song, video and rhyme players (dialog_videosettings): which text the lines
 * show, what happens when the media ends, original sound or the user's recordings, and whether
 * follow-reading goes on to the next line. Edited values live in the fields, changed by the radio
 * and checkbox listeners; OK saves them under the Video* keys the players read and reports them
 * through the callback (result 1), Cancel reports result 0.
 */
public final class VideoSettingsDialog implements View.OnClickListener {
    public final TaggedCallbackHandler listener;
    public final Context context;
    public final View dialogView;
    public final Dialog dialog;
    public int showTextMode, completeMode;
    public boolean originalSound, continueReading;

    public VideoSettingsDialog(Context context, TaggedCallbackHandler result, int showTextMode,
                               boolean originalSound, boolean continueReading, int completeMode) {
        this.context = context;
        listener = result;
        dialogView = View.inflate(context, R.layout.dialog_videosettings, null);
        dialog = new Dialog(context, R.style.DialogTools);
        Button okButton = dialogView.findViewById(R.id.btOK);
        Button cancelButton = dialogView.findViewById(R.id.btCancel);
        RadioGroup textGroup = dialogView.findViewById(R.id.rgText);
        RadioGroup voiceGroup = dialogView.findViewById(R.id.rgVoice);
        RadioGroup onCompleteGroup = dialogView.findViewById(R.id.rgOnComplete);
        CheckBox readContinue = dialogView.findViewById(R.id.cbContinue);

        this.showTextMode = showTextMode;
        this.completeMode = completeMode;
        this.originalSound = originalSound;
        this.continueReading = continueReading;

        // showTextMode 1 is English, 2 is Chinese, and any other value shows both.
        if (showTextMode == 1) {
            textGroup.check(R.id.rbEn);
        } else if (showTextMode == 2) {
            textGroup.check(R.id.rbZh);
        } else {
            textGroup.check(R.id.rbENZH);
        }
        // completeMode 1 plays again, 2 plays the next item, any other value stops.
        if (completeMode == 1) {
            onCompleteGroup.check(R.id.rbRecycle);
        } else if (completeMode == 2) {
            onCompleteGroup.check(R.id.rbPlayNext);
        } else {
            onCompleteGroup.check(R.id.rbStop);
        }
        if (originalSound) {
            voiceGroup.check(R.id.rbOrigin);
        } else {
            voiceGroup.check(R.id.rbRecord);
        }
        readContinue.setChecked(continueReading);
        // The second argument tells the shared listener which group fired: 0 text, 1 on-complete,
        // 2 voice.
        textGroup.setOnCheckedChangeListener(new RadioGroupCheckListener(this, 0));
        onCompleteGroup.setOnCheckedChangeListener(new RadioGroupCheckListener(this, 1));
        voiceGroup.setOnCheckedChangeListener(new RadioGroupCheckListener(this, 2));
        readContinue.setOnCheckedChangeListener(new CheckedChangeDispatcher(1, this));
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /** Shows the dialog at 88% of the screen width; only its own buttons close it. */
    public final void show() {
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setContentView(dialogView);
        dialog.getWindow().setLayout((int) (MainApp.reserved * 0.88), -2);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btOK) {
            SharedPreferences.Editor editor = context.getApplicationContext()
                    .getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE).edit();
            editor.putInt("VideoShowTextMode", showTextMode);
            editor.putInt("OnCompleteMode", completeMode);
            editor.putBoolean("VideoOriginalSound", originalSound);
            editor.putBoolean("VideoReadTextContinue", continueReading);
            editor.apply();
            listener.onResult(1, showTextMode, originalSound, continueReading, completeMode);
        } else {
            listener.onResult(0, 0, false, false, 0);
        }
        dialog.dismiss();
    }
}
