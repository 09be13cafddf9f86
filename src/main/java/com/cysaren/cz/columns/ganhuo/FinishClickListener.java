/*
 * Pauses whichever player the activity uses (audio for lessonType 0, video otherwise), reads the
 * paused position, returns it to the caller and closes the activity.
 */
package com.cysaren.cz.columns.ganhuo;

import android.view.View;

/**
 * 点击监听器 — 暂停播放，返回当前位置并结束
 */
public final class FinishClickListener implements View.OnClickListener
{

    public final FullScreenClass activity;

    public FinishClickListener(FullScreenClass activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        int position = 0;
        if(activity.lessonType == 0)
        {
            activity.audioPlayer.pause();
            position = activity.audioPlayer.getCurrentPosition();
        }
        else
        {
            activity.videoView.pause();
            position = activity.videoView.getCurrentPosition();
        }

        // The position is passed as the result code itself with no Intent, so the caller reads it
        // from resultCode.
        activity.setResult(position, null);
        activity.finish();
    }
}
