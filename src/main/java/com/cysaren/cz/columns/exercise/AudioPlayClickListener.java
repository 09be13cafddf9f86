/*
 * Plays the audio file whose path is stored as the clicked view's tag through the media player
 * held by the exerType2 exercise, loading it fresh on every accepted tap.
 */
package com.cysaren.cz.columns.exercise;

import app.listeners.AppUtils;
import android.view.View;

import java.io.IOException;

public final class AudioPlayClickListener implements View.OnClickListener {
    public final exerType2 exercise;

    public AudioPlayClickListener(exerType2 exer) {
        this.exercise = exer;
    }

    @Override
    public void onClick(View v)
    {
        String tag = (String) v.getTag();

        if(tag != null && AppUtils.fileExists(tag))
        {

            // A null player does nothing, and taps while audio is already playing are ignored;
            // reset comes first because a player that already holds a source cannot take a new
            // one.
            if(this.exercise.mediaPlayer != null && !this.exercise.mediaPlayer.isPlaying())
            {
                this.exercise.mediaPlayer.reset(); // 重置播放器以便加载新音频
                try
                {
                    this.exercise.mediaPlayer.setDataSource(tag); // 设置音频源
                    this.exercise.mediaPlayer.prepare(); // 准备播放音频
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // If loading fails, the method returns before start, so an unprepared player
                    // is never started.
                    return;
                }
                this.exercise.mediaPlayer.start(); // 开始播放
            }
        }
    }
}
