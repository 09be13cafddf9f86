/*
 * Plays the whole audio file whose path is stored as the tapped view's tag, starting only when
 * sectionFlag is 0, and makes that view the current play icon.
 */
package com.cysaren.cz.columns.textbook;

import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

// 定义单元列表按钮的点击事件，此类监听的是音频播放按钮
public final class TrackSelectListener implements View.OnClickListener {
    public final TextbookMain textbook;

    public TrackSelectListener(TextbookMain textbook) {
        this.textbook = textbook;
    }

    @Override
    public void onClick(View v) {
        TextbookMain textbook = this.textbook;
        if (textbook.sectionFlag != 0) return;
        textbook.stopPlayback();
        String audioPath = (String) v.getTag();
        // Paths shorter than 3 characters are ignored, after playback has already been stopped.
        if (audioPath.length() < 3) return;
        textbook.mediaPlayer.reset();
        try {
            textbook.currentAudioPath = audioPath;
            textbook.mediaPlayer.setDataSource(audioPath);
            textbook.mediaPlayer.prepare();
        } catch (IOException e) {
            // A failed prepare is only logged; the playback setup below still runs.
            e.printStackTrace();
        }
        textbook.sentencePlaying = false;
        int remainingMs = textbook.setupTimeDisplay(0.0, 0.0);
        textbook.startPlayback(remainingMs);
        // The cast assumes the tagged view is an ImageView.
        textbook.currentPlayView = (ImageView) v;
        textbook.currentPlayView.setImageLevel(0);
    }
}
