/*
 * Toggles voice recording from one button according to follow.playState. While recording (1) it
 * cancels the countdown and stops the recorder task; while idle (0) it asks for the microphone
 * permission. Other states are ignored.
 */
package com.cysaren.cz.columns.pattern;

import android.view.View;

import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;

public final class PatternRecordClickListener implements View.OnClickListener {
    public final patternFollow follow;

    public PatternRecordClickListener(patternFollow fragment) {
        follow = fragment;
    }

    @Override
    public void onClick(View v) {
        int state = follow.playState;
        if(state == 1){
            // 录音中：停止倒计时和录音
            if (follow.countDownTimer != null) {
                follow.countDownTimer.cancel();
                follow.countDownTimer = null;
            }
            if (follow.audioRecordTask != null) {
                try {
                    follow.audioRecordTask.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                follow.audioRecordTask = null;
            }
        }else if(state == 0){
            if(follow.delayMillis >= 100){
                follow.activity.requestPermissionsWithRationale(9,
                        new TaggedCallbackHandler(6, this),
                        "android.permission.RECORD_AUDIO");
            }
        }
    }

}
