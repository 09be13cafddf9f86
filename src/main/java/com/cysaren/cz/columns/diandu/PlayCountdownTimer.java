/*
 * Countdown timer for the sentence playback dialog, with two modes chosen by the constructor. Mode
 * 0 waits two seconds and then swaps in a random prompt animation. Mode 1 follows one audio
 * segment: it refreshes a seconds readout on each tick and, when it finishes, either restores the
 * idle icons, moves to the next sentence and restarts itself, or dismisses the dialog. Each
 * callback that acts first checks that the activity is not finishing and that the dialog still has
 * a window, because ticks can arrive after the dialog has gone. All playback state lives in the
 * shared SentencePlayDialog, whose fields are read and written directly.
 */
package com.cysaren.cz.columns.diandu;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.MiscUtils;

import java.util.Locale;
import java.util.Random;

/**
 *    由构造参数 mode 区分两种倒计时：
 *    =0  2 秒后随机切换提示动画（录音模式下生效）。
 *    =1  播放倒计时，结束时循环播放或自动停止。
 */
public final class PlayCountdownTimer extends CountDownTimer {
    /**
     * Fixed by whichever constructor ran: 0 for the two-second animation delay, 1 for segment
     * playback.
     */
    public final int mode;
    public final SentencePlayDialog host;
    /**
     * Mode 0 calls onFinish after 2000 ms, and its ticks do nothing.
     */
    public PlayCountdownTimer(SentencePlayDialog host) {
        super(2000, 1000);
        mode = 0; this.host = host;
    }

    /**
     * In mode 1, millis is the real-time length of the segment, already scaled by playback speed,
     * and the 150 ms interval keeps the seconds readout current.
     */
    public PlayCountdownTimer( SentencePlayDialog host, long millis) {
        super(millis, 150);
        mode = 1; this.host = host;
    }

    private final void onIdleTick(long millisUntilFinished) {}

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (mode) {
            case 0: {
                break;
            }
            default: {
                if(host.activity.isFinishing()) break;
                final Dialog dialog = host.dialog;
                if (dialog != null && dialog.getWindow() != null) {
                    if (host.recordAndScore) {
                        if(host.state==1){
                            // Division floors to whole seconds, so 2900 ms left shows as 2.
                            long countdown = millisUntilFinished / 1000;
                            String countText = String.format(Locale.CHINESE, "录音中，点击停止或%d秒后结束", countdown );
                            host.recordTextView.setText(countText);
                            host.recordPlayButton.setImageResource(R.drawable.ic_playrecord_u);
                        }
                    } else {
                        //播放模式：显示剩余秒数
                        int countdown = (int) (millisUntilFinished / 1000);
                        host.scoreView.setText(String.valueOf(countdown));
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onFinish() {
        switch (mode) {
            case 0: {
                //录音模式下生效
                SentencePlayDialog host=this.host;
                if(host.activity.isFinishing()) break;
                final Dialog dialog = host.dialog;
                //如果在等待期间，页面消失了，则不执行
                if (dialog != null && dialog.getWindow() != null) {
                    if(host.player!=null && host.recordAndScore){
                        //随机切换提示动画
                        host.animateLayout.setVisibility(View.INVISIBLE);
                        // nextInt(14) yields 0 to 13, so ANIMATE_ICON_IDS must hold at least 14
                        // entries.
                        int index=new Random().nextInt(14);
                        int movieIndex= MiscUtils.ANIMATE_ICON_IDS[index];
                        host.animateView.setMovieResource(movieIndex);
                    }
                }
                break;
            }
            default: {
                SentencePlayDialog host=this.host;
                if(host.activity.isFinishing()) break;
                final Dialog dialog = host.dialog;
                //如果在等待期间，页面消失了，则不执行
                if (dialog != null && dialog.getWindow() != null) {
                    final MediaPlayer mediaPlayer = host.player;
                    if (mediaPlayer != null) {
                        if (host.recordAndScore) {
                            //录音模式：播放原音结束时复原图标
                            if(host.state ==4) {
                                // Only in state 4 does the end of the segment pause the player,
                                // return state to 0 and restore the stop and play icons; other
                                // states are left as they are.
                                mediaPlayer.pause();
                                host.state = 0;
                                host.stopButton.setImageResource(R.drawable.ic_stop_u);
                                host.playButton.setImageResource(R.drawable.ic_icon_audio1);
                            }
                        } else {
                            //播放模式，要么循环播放，要么在播放结束时关闭对话框
                            mediaPlayer.pause();
                            //1.如果一直循环播放
                            if (host.autoPlay) {
                                // Wraps around the range: with rangeStart 2 and rangeEnd 5, the
                                // order is 2, 3, 4, 5, 2 and so on.
                                if (host.currentIndex >= host.rangeEnd) {
                                    host.currentIndex = host.rangeStart;
                                } else {
                                    host.currentIndex++;
                                }
                                // If prepareSource returns false, no new timer is started, so
                                // looping stops at this sentence.
                                if (host.prepareSource()) {
                                    //按设定速度调整播放速度（安卓6.0以上才支持）
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // speedSetting is in tenths, so 8 gives 0.8x; the 0.01
                                        // tolerance skips setPlaybackParams when the speed already
                                        // matches.
                                        float newSpeed = host.speedSetting / 10F;
                                        float cspeed = host.player.getPlaybackParams().getSpeed();
                                        if (Math.abs(cspeed - newSpeed) > 0.01) {
                                            host.player.setPlaybackParams(host.player.getPlaybackParams().setSpeed(newSpeed));
                                        }
                                    }
                                    // startTime is in seconds and is converted to milliseconds for
                                    // seekTo.
                                    host.player.seekTo((int) (host.startTime * 1000D));
                                    //跳转完毕，继续播放
                                    host.player.start();
                                    //同步倒计时
                                    host.playTimer = new PlayCountdownTimer(host, (int) ((host.endTime - host.startTime) * 10000D / host.speedSetting));
                                    // The timer just created lasts (endTime - startTime) * 10000 /
                                    // speedSetting ms, so a 3 s segment takes 3000 ms at
                                    // speedSetting 10 and 6000 ms at 5; it is kept in
                                    // host.playTimer so other handlers can cancel it.
                                    host.playTimer.start();
                                    // Shows the unscaled segment length in whole seconds, so 2.5 s
                                    // shows as 2, until the first tick replaces it.
                                    String startText = String.valueOf((int) (host.endTime - host.startTime));
                                    host.scoreView.setText(startText);
                                }
                            } else {
                                //2.播放一次，则退出窗口
                                dialog.dismiss();
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
