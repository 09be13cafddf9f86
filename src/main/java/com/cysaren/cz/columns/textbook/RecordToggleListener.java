/*
 * Plays back the user's own recording for the current sentence, starting only from the idle state
 * (sectionFlag 0); it holds flag 3 during playback and drops back to 0 when the file is missing or
 * cannot be prepared.
 */
package com.cysaren.cz.columns.textbook;

import app.listeners.AppUtils;

import android.view.View;

import com.cysaren.cz.application.MainApp;

import java.io.File;
import java.io.IOException;

// 播放当前句子的录音文件
public final class RecordToggleListener implements View.OnClickListener {
    public final TextbookMain textbook;

    public RecordToggleListener(TextbookMain textbook) {
        this.textbook = textbook;
    }

    @Override
    public void onClick(View v) {
        TextbookMain textbook = this.textbook;
        if (textbook.sectionFlag != 0) return;
        if (textbook.mediaPlayer != null) {
            textbook.sectionFlag = 3;
            // The path is built the same way PlayPauseListener builds it: audioBaseDir, userId,
            // "_", sentenceId, ".wav"; it is also stored as the icon's tag.
            String recordAudio = AppUtils.appendIntAndString(new StringBuilder()
                    .append(textbook.audioBaseDir).append(MainApp.settings.userId).append("_"),
                    textbook.sentenceId, ".wav");
            textbook.playRecordIcon.setTag(recordAudio);
            File file = new File(recordAudio);
            if (file.exists()) {
                // Playback is stopped and the player reset before loading, because MediaPlayer
                // accepts setDataSource only in its idle state.
                textbook.stopPlayback();
                textbook.mediaPlayer.reset();
                try {
                    textbook.currentAudioPath = recordAudio;
                    textbook.mediaPlayer.setDataSource(recordAudio);
                    textbook.mediaPlayer.prepare();
                } catch (IOException e) { e.printStackTrace(); textbook.currentAudioPath = null; textbook.sectionFlag = 0; return; }
                // sentencePlaying false marks whole-file playback; the int from
                // setupTimeDisplay(0.0, 0.0) is what startPlayback receives.
                textbook.sentencePlaying = false;
                int i = textbook.setupTimeDisplay(0.0, 0.0);
                textbook.startPlayback(i);
                textbook.playRecordIcon.setImageLevel(0);
                textbook.currentPlayView = textbook.playRecordIcon;
            } else {
                textbook.sectionFlag = 0;
            }
        }
    }
}
