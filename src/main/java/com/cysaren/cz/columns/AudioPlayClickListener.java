/*
 * Plays the audio whose URL is stored in the clicked view's tag through the owning Dictionary's
 * shared MediaPlayer, and animates the clicked TextView's left compound drawable while it plays. A
 * clip that is still playing is stopped and its animation reset to frame 0 first. The new source
 * is then loaded and started synchronously, with completion and error dispatchers bound to this
 * listener.
 */
package com.cysaren.cz.columns;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.DrawableContainer;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

public final class AudioPlayClickListener implements View.OnClickListener {
    public final Dictionary owner;

    public AudioPlayClickListener(Dictionary dictionary) {
        owner = dictionary;
    }

    @Override
    public void onClick(View view) {
        String audioUrl = (String) view.getTag();
        TextView audioButton = (TextView) view;
        // With no player there is nothing to play, so the animation is left alone.
        if (owner.mediaPlayer == null) {
            return;
        }
        if (owner.mediaPlayer.isPlaying()) {
            owner.mediaPlayer.stop();
            if (owner.animation != null) {
                owner.animation.selectDrawable(0);
                owner.animation.stop();
            }
        }
        // The left compound drawable (index 0) must be an AnimationDrawable or null, or this cast
        // throws; storing it on the owner lets the next click stop it.
        owner.animation = (AnimationDrawable) audioButton.getCompoundDrawables()[0];
        if (owner.animation != null) {
            owner.animation.start();
        }
        // Returns the player to idle so setDataSource is legal after an earlier play or stop.
        owner.mediaPlayer.reset();
        try {
            owner.mediaPlayer.setOnCompletionListener(new adapter.CompletionDispatcher2(3, this));
            owner.mediaPlayer.setOnErrorListener(new ErrorDispatcher(1, this));
            owner.mediaPlayer.setDataSource(audioUrl);
            owner.mediaPlayer.prepare();
            owner.mediaPlayer.start();
        } catch (IOException exception) {
            if (owner.animation != null) {
                owner.animation.selectDrawable(0);
                owner.animation.stop();
            }
            owner.mediaPlayer.reset();
        }
    }

}
