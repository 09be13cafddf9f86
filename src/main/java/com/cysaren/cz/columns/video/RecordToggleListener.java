/*
 * Toggles playback of the recording stored for the current track. From playState 0 it pauses the
 * video, plays the file at the item's description path through mediaPlayer, and moves to state 3.
 * From state 3 it stops playback and restores the label and the icon level.
 */
package com.cysaren.cz.columns.video;

import android.view.View;

import com.cysaren.cz.R;

import java.io.File;
import java.io.IOException;

public final class RecordToggleListener implements View.OnClickListener {
    public final videoMain main;

    public RecordToggleListener(videoMain activity) {
        this.main = activity;
    }

    @Override
    public void onClick(View view) {
        videoMain activity = this.main;
        // States 1 and 2 ignore the tap, as do a missing player and an empty list.
        if(activity.playState == 1 || activity.playState==2) return;
        if(activity.mediaPlayer==null || activity.itemCount<=0) return;
        if (activity.playState==0) {
            int index = activity.playingIndex;
            if (index < 0 || index >= activity.itemCount) {
                return;
            }
            VideoItem item = activity.trackList.get(index);
            File file = new File(item.description);
            // If the file is missing, everything stays as it was.
            if (!file.exists()) return ;
            activity.playButton.setImageResource(R.drawable.ic_bottom_play);
            activity.playButton.setTag(1);
            activity.videoView.pause();
            activity.stopPlayback();
            activity.playState = 3;
            // reset returns the player to its idle state, which setDataSource needs before it
            // takes a new source.
            activity.mediaPlayer.reset();
            try {
                activity.mediaPlayer.setDataSource(item.description);
                // prepare is synchronous, so start runs once the file is loaded.
                activity.mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            activity.mediaPlayer.start();
            activity.playRecordText.setText("点击停止");
            activity.playRecordIcon.setImageLevel(0);
        } else if (activity.playState==3) {
            activity.stopPlayback();
            activity.playRecordText.setText("播放录音");
            activity.playRecordIcon.setImageLevel(1);
        }
    }
}
