/*
 * Handles the end of playback for two players, chosen by mode: mode 0 restores the recording
 * controls, and any other mode finishes the video or slideshow. Both paths return early once the
 * fragment is stopped. The video path resets the play button's tag to -1, the value
 * PatternPlayClickListener treats as a fresh start.
 */
package com.cysaren.cz.columns.pattern;

import android.media.MediaPlayer;

import com.cysaren.cz.R;

public final class PatternPlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final int mode;
    public final patternFollow follow;

    public PatternPlaybackCompletionListener(patternFollow f, int i) {
        mode = i;
        follow = f;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (mode){
            case 0:
                // 恢复录音按钮状态
                if(follow.stopped)return;
                follow.playState = 0;
                follow.playRecordText.setText("播放录音");
                follow.playRecordIcon.setImageLevel(1);
                follow.recordText.setText("点击录音");
                follow.recordIcon.setImageLevel(1);
                break;
            default:
                if(follow.stopped)return;

                follow.videoView.completed = true;
                // Passing the duration as both values shows the position at the very end.
                follow.updateTimeText(follow.videoView.duration, follow.videoView.duration);
                if(follow.itemCount > 0 && follow.currentDisplayIndex >= 0 && follow.currentDisplayIndex < follow.itemCount){
                    PatternInfo info = (PatternInfo) follow.listOfItems.get(follow.currentDisplayIndex);
                    if(info != null && info.finished){
                        info.finished = false;
                        follow.itemAdapter.notifyDataSetInvalidated();
                    }
                }
                follow.ibtnPlayPause.setImageResource(R.drawable.ic_bottom_play);
                follow.ibtnPlayPause.setTag(-1);
                if (follow.mediaType == 1) {
                    follow.imageSwitcher.stopAutoSwitch();
                }
                // Because tag -1 was just set, this click takes the start branch and restarts from
                // item 0 or rewinds.
                if (follow.completeMode == 1)
                    follow.playClickListener.onClick(follow.ibtnPlayPause);
                break;
        }
    }
}
