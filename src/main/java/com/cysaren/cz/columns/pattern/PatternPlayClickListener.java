/*
 * Drives the play/pause button as a three-state toggle kept in the button's tag: -1 starts
 * playback from the beginning, 0 means playing and pauses, 1 means paused and resumes. Each branch
 * updates the icon and writes the next tag, so the tag must hold one of these values before the
 * first click.
 */
package com.cysaren.cz.columns.pattern;

import android.view.View;

import com.cysaren.cz.R;

public final class PatternPlayClickListener implements View.OnClickListener {
    public final patternFollow follow;

    public PatternPlayClickListener(patternFollow fragment) {
        follow = fragment;
    }

    @Override
    public void onClick(View view) {
        Integer playIndex = 0;
        // Unboxing the tag throws if it was never set.
        int tag = (Integer) view.getTag();
        //开始播放请求，恢复播放；暂停播放
        if(tag == -1) {
            follow.ibtnPlayPause.setImageResource(R.drawable.ic_pause);
            //Button按钮变为"暂停"图标
            follow.ibtnPlayPause.setTag(playIndex);

            // With no items there is nothing to queue, so the video is rewound and played again.
            if(follow.itemCount <= 0){
                follow.videoView.seekTo(0);
            } else {
                patternFollow.playItem(follow, 0);
            }
            follow.videoView.start();
        }else if(tag == 0){
            follow.ibtnPlayPause.setImageResource(R.drawable.ic_bottom_play);
            follow.ibtnPlayPause.setTag(1);

            follow.videoView.pause();
        }else if(tag == 1){
            follow.isPaused = false;
            follow.ibtnPlayPause.setImageResource(R.drawable.ic_pause);
            follow.ibtnPlayPause.setTag(playIndex);
            follow.videoView.start();
        }
    }

}
