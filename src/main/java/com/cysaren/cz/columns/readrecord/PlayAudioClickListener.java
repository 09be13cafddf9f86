/*
 * Plays the audio whose location is stored in the tapped view's tag through the AbdcHolder's
 * shared MediaPlayer, and records which view started it.
 */
package com.cysaren.cz.columns.readrecord;

import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

/**
 * 播放音频的点击监听器
 */
public final class PlayAudioClickListener implements View.OnClickListener {
    public final AbdcHolder practice;

    public PlayAudioClickListener(AbdcHolder practice) { this.practice = practice; } // Constructor

    @Override
    public void onClick(View view) {
        // A tap is ignored while audio is already playing or when there is no player, so a clip is
        // never cut off by another tap.
        if ((practice.mediaPlayer != null)
                && (!practice.mediaPlayer.isPlaying())) {

            String location = (String) view.getTag();
            if (location != null) { // Tag 中存放音频地址
                // The player is reset to the idle state before a new data source can be set. If
                // preparing fails, the method returns before start, so lastPlayId keeps its
                // previous value.
                practice.mediaPlayer.reset();
                try {
                    practice.mediaPlayer.setDataSource(location);
                    practice.mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                practice.mediaPlayer.start();
                practice.lastPlayId = view.getId();
            }
        }
    }
}
