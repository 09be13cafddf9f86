/*
 * Play-button handler for DtTextOnline: while the button shows "播放" it resets listPosition and
 * calls playItem from the start or from the current item's precision value; with any other label
 * it pauses playback.
 */
package com.cysaren.reader.columns.tingxie;

import android.view.View;

public final class PlayToggleListener implements View.OnClickListener {
    public final DtTextOnline online;

    public PlayToggleListener(DtTextOnline trackPlayer) {
        this.online = trackPlayer;
    }

    @Override
    public void onClick(View view) {
        DtTextOnline player = this.online;
        if (player.actionButton.getText().toString().equals("播放")) {
            player.listPosition = 0;
            if (player.currentItem == null) {
                DtTextOnline.playItem(player, 0, true);
                return;
            } else {
                DtTextOnline.playItem(player, player.currentItem.precision, true);
                return;
            }
        }
        DtTextOnline.pausePlayback(player);
    }
}
