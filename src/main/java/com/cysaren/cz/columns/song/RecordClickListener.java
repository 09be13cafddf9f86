/*
 * Plays or stops the current line's recording on the shared mediaPlayer, reading and updating
 * songMain's playMode, items, video and button state.
 */
package com.cysaren.cz.columns.song;

import android.view.View;

import com.cysaren.cz.R;

import java.io.File;
import java.io.IOException;

/**
 * "Play recording" button of songMain. playMode 0 plays the user's recording of the current line
 * (the video pauses; playMode becomes 3), playMode 3 stops it; while recording or scoring (1, 2)
 * the click is ignored.
 */
public final class RecordClickListener implements View.OnClickListener {
    public final songMain main;

    public RecordClickListener(songMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        songMain song = this.main;
        if (song.playMode == 1 || song.playMode == 2) {
            return;
        }
        // Without a player or any items there is nothing to play or stop, so every mode returns
        // here.
        if (song.mediaPlayer == null || song.itemCount <= 0) {
            return;
        }
        if (song.playMode == 0) {
            int index = song.currentIndex;
            // The index is checked against itemCount before items.get, so an out-of-range
            // currentIndex is ignored.
            if (index < 0 || index >= song.itemCount) {
                return;
            }
            SongItem item = (SongItem) song.items.get(index);
            File file = new File(item.recordPath);
            // When no recording exists for the line, playMode stays 0 and the video keeps its
            // state.
            if (!file.exists()) {
                return;
            }
            song.playButton.setImageResource(R.drawable.ic_bottom_play);
            song.playButton.setTag(1);
            song.videoView.pause();
            song.resetRecordState();
            song.playMode = 3;
            // reset returns the reused MediaPlayer to its idle state, which setDataSource
            // requires.
            song.mediaPlayer.reset();
            try {
                song.mediaPlayer.setDataSource(item.recordPath);
                song.mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            song.mediaPlayer.start();
            song.playRecordText.setText("点击停止");
            // Icon level 0 pairs with the stop label; level 1 pairs with the play label.
            song.playRecordIcon.setImageLevel(0);
        } else if (song.playMode == 3) {
            song.resetRecordState();
            song.playRecordText.setText("播放录音");
            song.playRecordIcon.setImageLevel(1);
        }
    }
}
