package com.cysaren.cz.columns.pattern;

import android.view.View;

import com.cysaren.cz.R;

import java.io.File;
import java.io.IOException;

public final class PlayRecordClickListener implements View.OnClickListener {

    public final patternFollow follow;

    public PlayRecordClickListener(patternFollow follow) {
        this.follow = follow;
    }

    @Override
    public void onClick(View v) {

        patternFollow mainPage = follow;
        // States 1 and 2 ignore clicks. State 3 stops and restores the play prompt. Only state 0
        // starts playback.
        if (mainPage.playState == 1 || mainPage.playState == 2) {
            return;
        }
        if (mainPage.audioPlayer == null) {
            return;
        }
        if (mainPage.itemCount <= 0) {
            return;
        }

        if (mainPage.playState != 0) {
            if (mainPage.playState != 3) {
                return;
            }
            follow.stopRecording();
            mainPage.playRecordText.setText("播放录音");
            mainPage.playRecordIcon.setImageLevel(1);
            return;
        }
        int i = follow.currentDisplayIndex;
        // The index must lie within 0 to itemCount-1 before items is read.
        if (i < 0 || i >= mainPage.itemCount) {
            return;
        }
        PatternInfo patternInfo = (PatternInfo) follow.listOfItems.get(i);
        if (!new File(patternInfo.filePath).exists()) {
            return;
        }
        // The video is paused, and its button is set back to play with tag 1, so the video and the
        // recording never play at once.
        follow.ibtnPlayPause.setImageResource(R.drawable.ic_bottom_play);
        follow.ibtnPlayPause.setTag((Integer)1);
        follow.videoView.pause();
        follow.stopRecording();
        // State 3 is set here; the next click then takes the stop branch above.
        follow.playState = 3;
        follow.audioPlayer.reset();
        try {
            follow.audioPlayer.setDataSource(patternInfo.filePath);
            follow.audioPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            follow.playState = 0;
            return;
        }
        follow.audioPlayer.start();
        follow.playRecordText.setText("点击停止");
        follow.playRecordIcon.setImageLevel(0);
    }
}
