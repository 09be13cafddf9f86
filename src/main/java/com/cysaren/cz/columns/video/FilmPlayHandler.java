package com.cysaren.cz.columns.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of the full-screen player. Message 0 (sent once a second while the video
 * plays) moves the seek bar and the time label to the current position.
 */
public final class FilmPlayHandler extends Handler {
    public final FilmPlayOnActivity owner;

    public FilmPlayHandler(FilmPlayOnActivity owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0 || owner.isFinishing() || owner.videoView == null) {
            return;
        }
        int position = owner.videoView.getCurrentPosition();
        owner.seekBar.setProgress(position);
        owner.play_time.setText(FilmPlayOnActivity.time(position));
    }
}
