/*
 * Handles a tap on a play control. It stops any clip already playing, starts the tapped control's
 * frame animation, loads the audio source held in the view's tag into the shared player on main,
 * and plays from startTime for a span derived from endTime. The span is stored in
 * main.pendingIndex and sets both the end-time label and the seek bar maximum before
 * listeningMain.startPlayback takes over.
 */
package syneNia;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.cz.columns.listening.listeningMain;

import java.io.IOException;
import java.util.Locale;

public final class AudioPlayClickListener implements View.OnClickListener {
    public final listeningMain main;
    public final String startTime;
    public final String endTime;

    public AudioPlayClickListener(listeningMain listeningMain,
                                  String start, String end) {
        main = listeningMain;
        startTime = start;
        endTime = end;
    }

    @Override
    public void onClick(View view) {
        if (main.mediaPlayer == null) return;
        //播放按钮
        String source = (String) view.getTag();
        // The tag must be a string of at least three characters; a shorter or missing tag is
        // ignored before any player or animation state changes.
        if (source == null || source.length() < 3) return;
        if (main.mediaPlayer.isPlaying()) {
            main.mediaPlayer.stop();
            if (main.animationDrawable != null) {
                //恢复静态图标背景
                main.animationDrawable.selectDrawable(0);
                main.animationDrawable.stop();
            }
        }
        // Only an ImageView's drawable or a TextView's left compound drawable is animated, and the
        // cast assumes it is an AnimationDrawable. For any other view the handler returns with the
        // previous clip already stopped.
        if (view instanceof ImageView) {
            main.animationDrawable = (AnimationDrawable) ((ImageView) view).getDrawable();
        } else if (view instanceof TextView) {
            main.animationDrawable = (AnimationDrawable) ((TextView) view).getCompoundDrawables()[0];
        } else {
            return;
        }
        if (main.animationDrawable != null) {
            //加载动图
            main.animationDrawable.start();
        }

        // reset runs before setDataSource because the player may still hold a stopped or prepared
        // clip from an earlier tap. On IOException the icon goes back to its first frame and
        // playback is stopped through listeningMain.
        try {
            //准备播放
            main.mediaPlayer.reset();
            main.mediaPlayer.setDataSource(source);
            main.mediaPlayer.prepare();
        } catch (IOException ex) {
            if (main.animationDrawable != null) {
                //恢复静态图标背景
                main.animationDrawable.selectDrawable(0);
                main.animationDrawable.stop();
            }
            ex.printStackTrace();
            listeningMain.stopPlayback(main);
            return;
        }
        // A blank or unparsable time counts as 0 seconds.
        double start = 0;
        if (!TextUtils.isEmpty(startTime)) {
            try {
                start = Double.parseDouble(startTime);
            } catch (Exception ignored) {
                start = 0;
            }
        }
        double end = 0;
        if (!TextUtils.isEmpty(endTime)) {
            try {
                end = Double.parseDouble(endTime);
            } catch (Exception ignored) {
            }
        }
        // Seconds become milliseconds, so start "1.5" and end "4.25" give lastIndex 1500 and
        // pendingIndex 2750. An end at or below 0.001 means play to the end, so pendingIndex
        // becomes the duration minus lastIndex.
        main.lastIndex = (int) (start * 1000);
        if (end > 0.001) {
            main.pendingIndex = (int) ((end - start) * 1000);
        } else {
            //播放到结尾
            main.pendingIndex = main.mediaPlayer.getDuration() - main.lastIndex;
        }
        main.startText.setText("0:00.000");
        main.progressText.setText("0:00.000");

        // For example, pendingIndex 65432 gives 65 seconds and 1 minute, so the label reads
        // "1:05.432".
        int seconds = main.pendingIndex / 1000;
        int minutes = seconds / 60;
        String fmt = String.format(Locale.CHINESE, "%d:%02d.%03d",
                minutes, seconds - minutes * 60,
                main.pendingIndex % 1000);
        main.endText.setText(fmt);
        //设置进度条最大时间, 0点到最大时间之间.
        main.seekBar.setMax(main.pendingIndex);
        main.seekBar.setProgress(0);
        listeningMain.startPlayback(main, main.pendingIndex);
    }
}
