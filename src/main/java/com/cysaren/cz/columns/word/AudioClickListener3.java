package com.cysaren.cz.columns.word;

import android.view.View;

import java.io.IOException;

/**
 * Plays the listening clip of the second practice page. The clip's path is the audio button's
 * tag, so a tap on the question text plays it too. A tap while it plays starts it again.
 */
public final class AudioClickListener3 implements View.OnClickListener {
    public final WordExercise2 host;

    public AudioClickListener3(WordExercise2 host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        if (host.player == null || host.audioButton == null) {
            return;
        }
        String path = (String) host.audioButton.getTag();
        if (path == null) {
            return;
        }
        if (host.player.isPlaying()) {
            host.player.stop();
        }
        host.player.reset();
        try {
            host.player.setDataSource(path);
            host.player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        host.player.start();
    }
}
