/*
 * Configures or starts a MediaPlayer once it is prepared, with mode choosing what happens. Mode 0
 * only turns off looping, sets scale-to-fit and attaches an info listener, without starting
 * playback. Mode 1 starts playback and shows the accent pause icon, and any other value starts
 * playback and shows the other pause icon.
 */
package com.cysaren.cz.columns.textbook;

import app.listeners.MediaInfoListener;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.cysaren.cz.R;

    public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        public final int mode;
        public final ImageView imageView;

        public VideoPreparedListener(ImageView imageView,int showExtraInfo) {
            this.mode = showExtraInfo;
            this.imageView = imageView;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            switch (mode) {
                case 0: {
                    mp.setLooping(false);
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    // The info listener receives code 2 and this instance; how it handles them is
                    // decided inside MediaInfoListener.
                    mp.setOnInfoListener(new MediaInfoListener(2,this));
                    break;
                }
                case 1: {
                    mp.start();
                    imageView.setImageResource(R.drawable.ic_pause_accent);
                    break;
                }
                default: {
                    mp.start();
                    imageView.setImageResource(R.drawable.ic_pausedd);
                    break;
                }
            }
        }
    }
