/*
 * Plays the audio file whose path sits in the clicked view's tag through the fragment's shared
 * player, and updates the play icons. playCount acts as a busy flag: 0 is idle, and after a
 * successful start it holds the id of the view that began playback.
 */
package com.cysaren.cz.columns.pattern;

import android.animation.ObjectAnimator;
import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.IOException;
import java.util.Locale;

public final class AudioPlayClickListener implements View.OnClickListener {
    public final patternMain fragment;

    public AudioPlayClickListener(patternMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        patternMain main = this.fragment;
        // A non-zero playCount means a recording or playback already holds the player, so the tap
        // is ignored.
        if (main.player == null || main.playCount != 0) return;
        String path = (String) v.getTag();
        if (path == null) return;
        main.playCount = 3;

        //stop others first
        if (main.player.isPlaying()) {
            main.player.stop();
            // playCount was set to 3 just above, so it matches no view id here and no icon is
            // reset.
            if (main.playCount == R.id.ivAudio0) {
                main.audioIcon.setImageResource(R.drawable.ic_playdd);
            } else if (main.playCount == R.id.ivPlayrecord || main.playCount == R.id.rlPlayRecord || main.playCount == R.id.tvPlayrecordText) {
                BaseMainFragment.setImageLevelIfCached(main.playRecordIcon);
            }
        }

        // MediaPlayer needs reset, then setDataSource, then prepare before start. prepare here
        // loads synchronously.
        try {
            main.player.reset();
            main.player.setDataSource(path);
            main.player.prepare();
        } catch (IOException e) {
            main.recordIcon.setImageResource(R.drawable.ic_record);
            if (main.playCount == R.id.ivAudio0) {
                main.audioIcon.setImageResource(R.drawable.ic_playdd);
            } else if (main.playCount == R.id.ivPlayrecord || main.playCount == R.id.rlPlayRecord || main.playCount == R.id.tvPlayrecordText) {
                BaseMainFragment.setImageLevelIfCached(main.playRecordIcon);
            }
            main.pendingAudio = true;
            main.playCount = 0;
            String text = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", main.countdownSeconds);
            main.recordText.setText(text);
            return;
        }

        // Storing the view id lets the branches below tell the lesson audio button apart from the
        // recording playback controls.
        main.playCount = v.getId();
        if (main.playCount == R.id.ivAudio0) {
            // A large camera distance keeps the Y-axis flip from looking stretched.
            main.audioIcon.setCameraDistance(60000.0F);
            ObjectAnimator animator = ObjectAnimator.ofFloat(main.audioIcon, "rotationY", 0.0F, 360.0F);
            animator.setDuration(2000L);
            animator.start();
            main.audioIcon.setImageResource(R.drawable.ic_pausedd);
            BaseMainFragment.setImageLevelIfCached(main.playRecordIcon);
        } else if (main.playCount == R.id.ivPlayrecord || main.playCount == R.id.rlPlayRecord || main.playCount == R.id.tvPlayrecordText) {
            main.playRecordIcon.setImageLevel(0);
            main.audioIcon.setImageResource(R.drawable.ic_playdd);
        }

        main.player.start();
    }
}
