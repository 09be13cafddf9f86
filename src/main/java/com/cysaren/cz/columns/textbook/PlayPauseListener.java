/*
 * Toggles playback on the textbook screen from shared TextbookMain state: it stops an active
 * recording, pauses running audio, or resumes the current sentence from the seek bar position,
 * falling back to the first sentence when none is selected.
 */
package com.cysaren.cz.columns.textbook;

import app.listeners.AppUtils;

import app.data.BookDetail;

import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.AudioRecorder;

import java.io.File;

// 定义播放暂停按钮的点击事件
public final class PlayPauseListener implements View.OnClickListener {
    public final TextbookMain textbook;

    public PlayPauseListener(TextbookMain textbook) {
        this.textbook = textbook;
    }

    @Override
    public void onClick(View v) {
        TextbookMain textbook = this.textbook;
        if (textbook.sectionFlag == 1) {//语音录制
            AudioRecorder recorder = textbook.fetchTask;
            if (recorder != null) {
                try {
                    // An IllegalStateException from stop() is only logged, and fetchTask is still
                    // cleared, so a later press does not try to stop the same recorder again.
                    recorder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                textbook.fetchTask = null;
            }
        } else if (textbook.mediaPlayer.isPlaying()) {
            textbook.stopPlayback();
            // Flag 3 is set by RecordToggleListener while the user's own recording plays; stopping
            // it sets autoNext and, when recording is true, refreshes both icons and returns to
            // the idle flag 0.
            if (textbook.sectionFlag == 3) {
                textbook.autoNext = true;
                if (textbook.recording) {
                    textbook.recordIcon.setImageLevel(1);
                    String recordAudio = AppUtils.appendIntAndString(new StringBuilder()
                            .append(textbook.audioBaseDir).append(MainApp.settings.userId).append("_"),
                            textbook.sentenceId, ".wav");
                    File file = new File(recordAudio);
                    // The play-recording icon goes to level 1 only if a non-empty .wav file named
                    // from audioBaseDir, userId and sentenceId exists.
                    if (file.exists() && file.isFile() && file.length() > 0L)
                        textbook.playRecordIcon.setImageLevel(1);
                    else textbook.playRecordIcon.setImageLevel(0);
                    textbook.sectionFlag = 0;
                }
            }
        } else {
            int i = textbook.currentIndex;
            if (i >= 0) {
                if (textbook.sentencePlaying) {
                    BookDetail item = (BookDetail) textbook.sentences.get(i);
                    if (item != null) item.free = true;
                    textbook.adapter.notifyDataSetInvalidated();
                } else {
                    if (textbook.currentPlayView != null)
                        textbook.currentPlayView.setImageLevel(0);
                }
                i = textbook.audioSeekBar.getProgress();
                // At the end of a segment the bar's progress equals remainingMs, so playback
                // restarts from zero instead of resuming at the end.
                if (i == textbook.remainingMs) {
                    textbook.progressText.setText("0:00.000");
                    textbook.audioSeekBar.setProgress(0);
                    i = 0;
                }
                // Progress is relative to the segment start: with startMs 2000, remainingMs 5000
                // and progress 1500, it seeks to 3500 and passes 3500 as the length to play.
                textbook.mediaPlayer.seekTo(textbook.startMs + i);
                textbook.startPlayback(textbook.remainingMs - i);
            } else if (textbook.sentenceList.getCount() > 0) {
                // With no current sentence, row 0 is scrolled to an offset of 0.3 times
                // MainApp.sessionCount before sentence 0 starts.
                textbook.sentenceList.setSelectionFromTop(0, (int) (MainApp.sessionCount * 0.3));
                textbook.stopPlayback();
                TextbookMain.playSentence(textbook, 0);
                textbook.adapter.notifyDataSetInvalidated();
            }
        }
    }
}
