/*
 * Toggles voice recording by songMain.playMode: in mode 1 it stops the countdown and the recorder,
 * and in mode 0 it asks for the microphone permission, whose result returns through a
 * TaggedCallbackHandler tagged 10.
 */
package com.cysaren.cz.columns.song;

import android.os.CountDownTimer;
import android.view.View;

import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;

public final class RecordButtonClickListener implements View.OnClickListener {

    public final songMain main;

    public RecordButtonClickListener(songMain videomain) {
        this.main = videomain;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        songMain videomain = this.main;
        int mode = videomain.playMode;
        if (mode == 1) {
            // The timer is cancelled before the recorder stops, and both fields are nulled so a
            // later click does not touch them again.
            CountDownTimer timer = videomain.countDownTimer;
            if (timer != null) {
                timer.cancel();
                videomain.countDownTimer = null;
            }
            if (videomain.recorder != null) {
                // If stop() throws IllegalStateException it is only logged, and the reference is
                // still cleared.
                try {
                    videomain.recorder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                videomain.recorder = null;
            }
        } else if (mode == 0 && videomain.pauseDelay >= 100) {
            videomain.activity.requestPermissionsWithRationale(9, new TaggedCallbackHandler(10, this), "android.permission.RECORD_AUDIO");
        }
    }
}
