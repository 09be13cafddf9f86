/*
 * Record button handler keyed on activity.playMode. In mode 1 it cancels any countdown timer and
 * stops the AudioRecorder, clearing both references. In mode 0, once waitDelay has reached 100, it
 * requests the audio recording permission with an ActionHandler built from code 23 and this
 * listener.
 */
package app.rhyme.ui;

import android.os.CountDownTimer;
import android.view.View;

import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.app.utilitis.AudioRecorder;

import app.dorralin.audio.ActionHandler;

public final class RecordClickListener implements View.OnClickListener {
    public final rhymeMain activity;

    public RecordClickListener(rhymeMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        rhymeMain activity = this.activity;
        int playMode = activity.playMode;
        if (playMode == 1) {
            CountDownTimer timer = activity.countdownTimer;
            if (timer != null) {
                timer.cancel();
                activity.countdownTimer = null;
            }
            AudioRecorder recorder = activity.recordPlayer;
            if (recorder != null) {
                // Stopping a recorder in the wrong state throws IllegalStateException; this is
                // logged and the reference is still cleared.
                try {
                    recorder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                activity.recordPlayer = null;
            }
        } else if (playMode == 0 && activity.waitDelay >= 100) {
            // Request code 9 goes with the RECORD_AUDIO permission request.
            activity.activity.requestPermissionsWithRationale(9, new ActionHandler(23, this), "android.permission.RECORD_AUDIO");
        }
    }
}
