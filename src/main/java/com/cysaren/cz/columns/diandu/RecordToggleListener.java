/*
 * Click handler for the stop control in record-and-score mode. Depending on the dialog's state, it
 * stops the player, stops the alternate player, or ends the recording, and restores the icons and
 * hint text so the dialog returns to idle.
 */
package com.cysaren.cz.columns.diandu;

import android.view.View;
import android.widget.ImageView;

import com.cysaren.cz.R;

import java.util.Locale;

public final class RecordToggleListener implements View.OnClickListener {
    public final SentencePlayDialog fragment;
    public RecordToggleListener(SentencePlayDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SentencePlayDialog host = fragment;
        if(!host.activity.isFinishing() && host.recordAndScore) {
            int state = host.state;
            ImageView audioIcon=host.playButton;
            ImageView stopIcon=host.stopButton;
            // 正在播放原音时，停止播放
            if (state == 4 && host.player != null) {
                // 取消自动停止计时器
                host.playTimer.cancel();
                // The timer is cancelled just before this, so its onFinish, which also handles
                // state 4, does not run on the stopped player.
                host.player.stop();
                host.state = 0; // 重置状态
                stopIcon.setImageResource(R.drawable.ic_stop_u);
                audioIcon.setImageResource(R.drawable.ic_icon_audio1);
                return;
            }
            // 正在播放录音时，停止播放并复原界面
            if (state == 3 && host.altPlayer != null) {
                host.state = 0;
                host.altPlayer.stop();
                // reset returns altPlayer to its idle state, so it needs a new data source before
                // it can play again.
                host.altPlayer.reset();
                host.recordButton.setImageResource(R.drawable.ic_record);
                audioIcon.setImageResource(R.drawable.ic_icon_audio1);
                host.recordPlayButton.setImageResource(R.drawable.ic_playrecord);
                stopIcon.setImageResource(R.drawable.ic_stop_u);
                String hintText = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", host.countdown);
                host.recordTextView.setText(hintText);
                return;
            }
            // 正在录音时，停止录音
            if (state == 1 && host.recorder != null) {
                try {
                    host.recorder.stopRecording();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // recorder is cleared whether or not stopRecording threw, so a repeated click
                // skips this branch; state is not changed here.
                host.recorder = null;
                stopIcon.setImageResource(R.drawable.ic_stop_u); // 恢复停止按钮图标
            }
        }
    }
}
