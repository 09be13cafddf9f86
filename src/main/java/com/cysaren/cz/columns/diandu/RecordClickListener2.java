package com.cysaren.cz.columns.diandu;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.app.utilitis.Constants;
import com.cysaren.app.utilitis.PermissionListener;

import adapter.TaskHolder;

/**
 * The record button of the click-to-read dialog (record mode). Once the microphone is allowed it
 * records the current sentence into the mp3 folder (buildPath(2) + "_out.pcm"), for at most
 * player.countdown seconds; TaskHolder kind 8 turns the take into a wav, sends it for scoring and
 * plays it back.
 */
public final class RecordClickListener2 implements View.OnClickListener, PermissionListener {
    public final SentencePlayDialog player;

    public RecordClickListener2(SentencePlayDialog player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        // Only an idle dialog in record mode starts a take; the stop button ends one.
        if (!player.recordAndScore || player.state != 0 || player.activity.isFinishing()) return;
        player.activity.playClickSound();
        player.activity.requestPermissionsWithRationale(9, this, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onResult(int[] grantResults, int requestCode) {
        if (requestCode != 9 || player.dialog == null || player.dialog.getWindow() == null) return;
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(player.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
            return;
        }
        if (player.player != null && player.player.isPlaying()) {
            player.player.pause();
        }
        if (player.playTimer != null) {
            player.playTimer.cancel();
        }
        String basePath = player.buildPath(2);
        if (player.recorder == null) {
            player.recorder = Constants.shared;
        }
        player.recorder.record(basePath, new TaskHolder(this, basePath, player.buildPath(0), 8));
        player.recorder.start();
        player.state = 1;
        player.recordButton.setImageResource(R.drawable.ic_record_u);
        player.recordPlayButton.setImageResource(R.drawable.ic_playrecord_u);
        player.stopButton.setImageResource(R.drawable.ic_stop);
        player.timer = new CountdownTimer(player, player.countdown * 1000L);
        player.timer.start();
    }
}
