package com.cysaren.cz.columns.exercise;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.cz.R;

import java.io.IOException;

/**
 * The play icon of the listening-choice page (type 4). Its tag holds the state: 1 while the audio
 * plays (pause icon), 0 when stopped (play icon). A tap while playing stops the audio; a tap while
 * stopped plays the file from the start.
 */
public final class AudioClickListener4 implements View.OnClickListener {
    public final exerType4 fragment;
    public final String filePath;
    public final ImageView icon;

    public AudioClickListener4(exerType4 fragment, String filePath, ImageView icon) {
        this.fragment = fragment;
        this.filePath = filePath;
        this.icon = icon;
    }

    @Override
    public void onClick(View view) {
        MediaPlayer player = fragment.mediaPlayer;
        if (player == null) {
            return;
        }
        Object state = icon.getTag();
        if (state != null && state.equals(1)) {
            if (player.isPlaying()) {
                player.stop();
            }
            icon.setTag(0);
            icon.setImageResource(R.drawable.ic_playdd);
        } else {
            player.reset();
            try {
                player.setDataSource(filePath);
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            player.start();
            icon.setTag(1);
            icon.setImageResource(R.drawable.ic_pausedd);
        }
    }
}
