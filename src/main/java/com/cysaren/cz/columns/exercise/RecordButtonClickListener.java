/*
 * Record button handler for an exerType8 fragment that uses playCount as a state code and
 * recordCount as a limit. Clicks do nothing once recordCount reaches 3 or while the state is 2.
 * Otherwise, a click outside state 1 sets state 1 and asks for RECORD_AUDIO permission, and a
 * click in state 1 stops and drops the recorder.
 */
package com.cysaren.cz.columns.exercise;

import app.dispatch.EventDispatcher;
import android.media.MediaPlayer;
import android.view.View;

import com.cysaren.app.utilitis.AudioRecorder;

public final class RecordButtonClickListener implements View.OnClickListener {
    public final exerType8 fragment;

    public RecordButtonClickListener(exerType8 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        exerType8 fragment = this.fragment;
        if (fragment.recordCount < 3) {
            int state = fragment.playCount;
            if (state != 2) {
                // In state 3, any media that is still playing is stopped before recording is
                // requested.
                if (state == 3) {
                    MediaPlayer mediaPlayer = fragment.mediaPlayer;
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        fragment.mediaPlayer.stop();
                    }
                }
                if (fragment.playCount != 1) {
                    fragment.playCount = 1;
                    fragment.activity.requestPermissionsWithRationale(9, new EventDispatcher(27, this),
                            "android.permission.RECORD_AUDIO");
                    return;
                }
                AudioRecorder audioRecorder = fragment.recorder;
                if (audioRecorder != null) {
                    // If stop throws IllegalStateException, the trace is printed and the recorder
                    // is still cleared, so a later click does not try to stop it again.
                    try {
                        audioRecorder.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    fragment.recorder = null;
                }
            }
        }
    }
}
