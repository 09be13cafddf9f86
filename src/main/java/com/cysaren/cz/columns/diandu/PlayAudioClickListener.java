/*
 * Replays the dialog's current sentence segment when its play button is clicked, acting only while
 * state is 0 and audio is ready. It resets the player to currentPath, applies the speed, seeks to
 * startTime and starts a PlayCountdownTimer that is sized to the segment's length at that speed.
 */
package com.cysaren.cz.columns.diandu;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.cysaren.cz.R;

import java.io.IOException;

public final class PlayAudioClickListener implements View.OnClickListener {

    public final SentencePlayDialog task;

    public PlayAudioClickListener(SentencePlayDialog dialog) {
        this.task = dialog;
    }

    @Override
    public void onClick(View view) {
        final SentencePlayDialog dialog = this.task;
        final int mode = dialog.state;
        final int bMediaHdrDecipherKey = dialog.speedSetting;
        if (mode == 0 && dialog.audioReady) {
            // The old icons are kept so that the IOException branch can restore them along with
            // state 0.
            final Drawable idlePlayIcon = dialog.playButton.getDrawable();
            final Drawable idleStopIcon = dialog.stopButton.getDrawable();
            dialog.playButton.setImageResource(R.drawable.ic_icon_audio1_u);
            dialog.stopButton.setImageResource(R.drawable.ic_stop);
            dialog.state = 4;
            dialog.player.pause();
            try {
                dialog.player.reset();
                dialog.player.setDataSource(dialog.currentPath);
                dialog.player.prepare();
                if (Build.VERSION.SDK_INT >= 23) {
                    // speedSetting is in tenths, so 10 plays at 1.0x and 15 at 1.5x; the speed is
                    // changed only when it differs by more than 0.01, and only on API 23 and up.
                    float floatValue = bMediaHdrDecipherKey / 10.0f;
                    if (Math.abs(dialog.player.getPlaybackParams().getSpeed() - floatValue) > 0.01d) {
                        dialog.player.setPlaybackParams(dialog.player.getPlaybackParams().setSpeed(bMediaHdrDecipherKey / 10.0f));
                    }
                }
                dialog.player.seekTo((int) (dialog.startTime * 1000.0d));
                dialog.player.start();
                // The timer length is the segment's seconds times 1000, divided by the speed
                // factor, e.g. a 3 s segment at speedSetting 15 gives 10000*3/15 = 2000 ms.
                dialog.playTimer = new PlayCountdownTimer(dialog, (int) ((10000.0d * (dialog.endTime - dialog.startTime)) / dialog.speedSetting));
                dialog.playTimer.start();
            } catch (IOException e) {
                e.printStackTrace();
                dialog.state = 0;
                dialog.playButton.setImageDrawable(idlePlayIcon);
                dialog.stopButton.setImageDrawable(idleStopIcon);
            }
        }
    }
}
