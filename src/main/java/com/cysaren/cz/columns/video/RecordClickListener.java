/*
 * Starts or stops recording from the record button, depending on playState. While recording (1),
 * it cancels the countdown and stops the recorder, then clears both fields. While idle (0), it
 * requests microphone permission with request code 9 before recording can begin.
 */
package com.cysaren.cz.columns.video;

import android.os.CountDownTimer;
import android.view.View;

import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.app.utilitis.AudioRecorder;

public final class RecordClickListener implements View.OnClickListener {
    public final videoMain main;

    public RecordClickListener(videoMain videomain) {
        this.main = videomain;
    }

    @Override
    public void onClick(View v) {
        final videoMain videomain = this.main;
        final int playState = videomain.playState;
        if (playState == 1) {
            final CountDownTimer timer = videomain.countDownTimer;
            if (timer != null) {
                timer.cancel();
                // Clearing the fields keeps a later stop from acting on the same timer or recorder
                // again.
                videomain.countDownTimer = null;
            }
            final AudioRecorder recorder = videomain.recorder;
            if (recorder != null) {
                try {
                    recorder.stopRecording();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                videomain.recorder = null;
            }
        } else if (playState == 0 && videomain.sentenceEndTime >= 100) {
            videomain.activity.requestPermissionsWithRationale(9, new TaggedCallbackHandler(18, this), "android.permission.RECORD_AUDIO");
        }
    }
}
