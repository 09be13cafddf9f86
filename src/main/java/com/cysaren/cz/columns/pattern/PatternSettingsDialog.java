/*
 * Builds a settings dialog for pattern playback and preselects its radio groups and checkbox from
 * the values passed to the constructor. The public fields hold the current choices:
 * RadioCheckedListener instances tagged 0, 1 and 2 are bound to the three groups, and
 * CheckedChangeDispatcher case 0 copies the checkbox into continueReading. A click on OK saves the
 * fields to shared preferences and reports them through listener.onResult with code 1. Any other
 * click reports code 0 with zeroed values if the dialog is showing. Both paths then dismiss the
 * dialog.
 */
package com.cysaren.cz.columns.pattern;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;

public final class PatternSettingsDialog implements View.OnClickListener {
    public final TaggedCallbackHandler listener;
    public final Context context;
    public final View dialogView;
    public final Dialog dialog;
    public int showTextMode, completeMode;
    public boolean originalSound, continueReading;

    public PatternSettingsDialog(Context context,
                                 TaggedCallbackHandler result,
                                 int showTextMode,
                                 boolean originalSound,
                                 boolean continueReading,
                           int completeMode
    ) {
        this.context = context;
        listener = result;

        // Reuses the video settings layout, so its ids (btOK, rgText, rbPlayNext and so on) are
        // the ones looked up below.
        dialogView = View.inflate(context, R.layout.dialog_videosettings, null);
        dialog = new Dialog(context, R.style.DialogTools);
        final Button okButton = dialogView.findViewById(R.id.btOK);
        final Button cancelButton = dialogView.findViewById(R.id.btCancel);
        final RadioGroup textGroup = dialogView.findViewById(R.id.rgText);
        final RadioGroup voiceGroup = dialogView.findViewById(R.id.rgVoice);
        final RadioGroup onCompleteGroup = dialogView.findViewById(R.id.rgOnComplete);
        final CheckBox readContinue = dialogView.findViewById(R.id.cbContinue);
        final RadioButton playNextButton = dialogView.findViewById(R.id.rbPlayNext);
        // The play-next option is hidden in this dialog, yet a completeMode of 2 still checks it
        // below.
        playNextButton.setVisibility(View.GONE);

        // The fields start from the passed values, so pressing OK with no changes saves and
        // reports exactly what came in.
        this.showTextMode = showTextMode;
        this.completeMode = completeMode;
        this.originalSound = originalSound;
        this.continueReading = continueReading;

        // showTextMode 1 checks rbEn and 2 checks rbZh; any other value, including 0, falls back
        // to rbENZH.
        if (showTextMode == 1) {
            textGroup.check(R.id.rbEn);
        } else if (showTextMode == 2) {
            textGroup.check(R.id.rbZh);
        } else {
            textGroup.check(R.id.rbENZH);
        }
        // completeMode 1 checks rbRecycle and 2 checks rbPlayNext; every other value checks
        // rbStop.
        if (this.completeMode == 1) {
            onCompleteGroup.check(R.id.rbRecycle);
        } else if (this.completeMode == 2) {
            onCompleteGroup.check(R.id.rbPlayNext);
        } else {
            onCompleteGroup.check(R.id.rbStop);
        }
        if (this.originalSound) {
            voiceGroup.check(R.id.rbOrigin);
        } else {
            voiceGroup.check(R.id.rbRecord);
        }
        readContinue.setChecked(this.continueReading);
        // The listeners are attached only after the initial check and setChecked calls, so setting
        // up the first selection does not fire them.
        textGroup.setOnCheckedChangeListener(new RadioCheckedListener(this, 0));
        onCompleteGroup.setOnCheckedChangeListener(new RadioCheckedListener(this, 1));
        voiceGroup.setOnCheckedChangeListener(new RadioCheckedListener(this, 2));
        readContinue.setOnCheckedChangeListener(new CheckedChangeDispatcher(0, this));
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        final Dialog dialog = this.dialog;
        if (viewId == R.id.btOK) {
            // Writes to the same "WSQSBXGNYYFiles" preferences file that patternMain uses. apply()
            // commits in memory at once and writes to disk in the background.
            SharedPreferences.Editor editor = context.getApplicationContext()
                    .getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE).edit();
            editor.putInt("PatternShowTextMode",showTextMode);
            editor.putInt("PatternCompleteMode",completeMode);
            editor.putBoolean("PatternOriginalSound",originalSound);
            editor.putBoolean("PatternReadTextContinue",continueReading);
            editor.apply();
            // Result code 1 carries the values as edited, in the same order as the constructor's
            // parameters.
            listener.onResult(1, showTextMode, originalSound, continueReading, completeMode);
            dialog.dismiss();
        }
        // Reached for Cancel and for any other view using this listener. The isShowing check keeps
        // the code-0 result from being sent for a dialog that is not on screen.
        if (dialog != null) {
            if (dialog.isShowing()) {
                listener.onResult(0,0,false,false,0);
                dialog.dismiss();
            }
        }
    }

}
