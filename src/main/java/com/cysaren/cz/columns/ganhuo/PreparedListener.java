package com.cysaren.cz.columns.ganhuo;

import android.media.MediaPlayer;
import android.view.View;

/**
 * 播放器准备完成监听器
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener
{

    public final int mode;

    public final classMain player;

    public PreparedListener(classMain player,int i)
    {
        super();
        this.mode = i;
        this.player = player;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaplayer)
    {
        // Mode 0 only records the media duration. Other modes act only after the starter clip and
        // only for lessonType above 0. They take the duration from the video view, call
        // updateTimeLabels(duration, 0) and hide the loading bar.
        switch (mode)
        {
            case 0:
                 player.duration = mediaplayer.getDuration();
                break;
            default:
                if(!player.starterPlaying)
                {
                    if(player.lessonType > 0)
                    {
                        player.duration = player.videoView.duration;
                        player.updateTimeLabels(player.duration, 0);
                        player.videoView.setLoadingView(player.loadingBar, View.GONE);
                    }
                }
                break;
        }
    }
}
