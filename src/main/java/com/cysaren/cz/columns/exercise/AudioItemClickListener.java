/*
 * Shared click handler for the exercise's audio icons. It plays the local file whose path is
 * stored in the clicked view's tag through the fragment's single MediaPlayer, shows the clicked
 * icon as playing and resets the other icon.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.BaseMainFragment;
import app.listeners.AppUtils;

import java.io.IOException;

/**
 * 语音播放图标共用的点击监听器。
 */
public final class AudioItemClickListener implements View.OnClickListener {
    public final exerType8 fragment;
    public AudioItemClickListener(exerType8 fragment) { this.fragment=fragment; }

    @Override
    public void onClick(View v) {
        exerType8 host = fragment;
        // 只有 playCount 为 0 时才响应点击
        if (host.playCount != 0) {
            return;
        }
        String audioUrl = (String) v.getTag();
        if (audioUrl != null && AppUtils.fileExists(audioUrl)) {
            // If there is no mediaPlayer, the click does nothing and playCount stays 0.
            if(host.mediaPlayer != null) {
                // playCount acts as a busy flag: it is set to 3 here, and clicks are ignored while
                // it is nonzero; it goes back to 0 here only if preparing the file fails.
                host.playCount=3;
                //如果当前正在播放，则停止后重新播放
                if (host.mediaPlayer.isPlaying()) {
                    host.mediaPlayer.stop();
                }
                // reset is needed before setDataSource whatever state the player was in, including
                // after stop.
                host.mediaPlayer.reset();
                try {
                    host.mediaPlayer.setDataSource(audioUrl);
                    host.mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    host.playCount = 0;
                    return;
                }
                if (!host.mediaPlayer.isPlaying()) {
                    // The clicked view's id is stored in retryCount and decides which icon gets
                    // the playing level 0.
                    host.retryCount = v.getId();
                    if(host.retryCount == R.id.ivAudio0){
                        host.audioButton.setImageLevel(0);
                        BaseMainFragment.setImageLevelIfCached(host.playRecordIcon); // 复原
                    }else if(host.retryCount == R.id.ivPlayrecord || host.retryCount == R.id.rlPlayRecord || host.retryCount == R.id.tvPlayrecordText){
                        host.playRecordIcon.setImageLevel(0);//播放录音中
                        BaseMainFragment.setImageLevelIfCached(host.audioButton); // 复原
                    }
                    host.mediaPlayer.start();
                }
            }
        }
    }
}
