package com.cysaren.cz.columns.diandu;

import android.view.View;

import com.cysaren.cz.R;
import app.listeners.AppUtils;

import java.io.IOException;

/**
 * Plays the user's own recording of the current sentence (buildPath(3)) when the dialog is idle.
 * CompletionDispatcher2 kind 6 puts the dialog back to idle when it ends; the stop button stops it.
 */
public final class PlayClickListener implements View.OnClickListener {
    public final SentencePlayDialog player;

    public PlayClickListener(SentencePlayDialog player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        if (player.state != 0 || player.altPlayer == null) return;
        String path = player.buildPath(3);
        if (!AppUtils.fileExists(path)) return;
        player.activity.playClickSound();
        try {
            player.altPlayer.reset();
            player.altPlayer.setDataSource(path);
            player.altPlayer.prepare();
            player.altPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        player.state = 3;
        player.recordPlayButton.setImageResource(R.drawable.ic_playrecord_u);
        player.stopButton.setImageResource(R.drawable.ic_stop);
        player.recordTextView.setText("正在播放您的录音。");
    }
}
