/*
 * Plays the local audio file whose path is stored as the clicked view's tag, through the
 * fragment's shared MediaPlayer.
 */
package com.cysaren.cz.columns.exercise;

import app.listeners.AppUtils;
import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

public final class AudioTagClickListener implements View.OnClickListener {

    public final exerType11 fragment;

    public AudioTagClickListener(exerType11 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String audioUrl = (String) view.getTag();
        // Null tags and paths with no file are ignored.
        if (audioUrl != null && AppUtils.fileExists(audioUrl)) {
            MediaPlayer player = this.fragment.mediaPlayer;
            // A missing player or one still playing means this click does nothing rather than
            // interrupting playback.
            if (player == null || player.isPlaying())
                return;

            // The shared player is reset before a new data source can be set.
            this.fragment.mediaPlayer.reset();
            try {
                this.fragment.mediaPlayer.setDataSource(audioUrl);
                this.fragment.mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            this.fragment.mediaPlayer.start();
        }
    }
}
