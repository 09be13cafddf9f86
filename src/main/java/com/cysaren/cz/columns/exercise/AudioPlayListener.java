/*
 * Click handler that plays the audio file whose path is the clicked view's tag, using the
 * fragment's shared MediaPlayer, when the file exists and nothing is playing.
 */
package com.cysaren.cz.columns.exercise;

import android.media.MediaPlayer;
import android.view.View;

import app.listeners.AppUtils;

import java.io.IOException;

public final class AudioPlayListener
implements View.OnClickListener{

    public final exerType7 fragment;

    public AudioPlayListener(exerType7 fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        // A view with no tag is ignored.
        String name = (String)view.getTag();
        if(name != null) {
            boolean flag = AppUtils.fileExists(name);
            if(flag) {
                MediaPlayer mediaPlayer = fragment.player;
                // A click during playback does nothing, so audio that is playing is never cut off
                // or restarted.
                if(mediaPlayer != null && !mediaPlayer.isPlaying()){
                    // Reset returns the player to its idle state, which setDataSource requires.
                    fragment.player.reset();
                    try {
                        fragment.player.setDataSource(name);
                        fragment.player.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Returning here keeps start from running on a player that failed to
                        // prepare.
                        return;
                    }
                    fragment.player.start();
                }
            }
        }

    }

}
