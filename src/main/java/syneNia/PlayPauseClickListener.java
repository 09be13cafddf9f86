/*
 * Toggles playback on the listening screen: while playing it stops, otherwise it restarts the
 * animation and resumes from the seek bar position. Seek bar progress counts from lastIndex in the
 * media, and pendingIndex marks the end of the track.
 */
package syneNia;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.cysaren.cz.columns.listening.listeningMain;

public final class PlayPauseClickListener implements View.OnClickListener {
    public final listeningMain activity;

    public PlayPauseClickListener(listeningMain listeningmain) {
        this.activity = listeningmain;
    }

    @Override
    public void onClick(View view) {
        listeningMain listeningmain = this.activity;
        if (listeningmain.mediaPlayer.isPlaying()) {
            listeningMain.stopPlayback(listeningmain);
            return;
        }
        AnimationDrawable animationDrawable = listeningmain.animationDrawable;
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        int progress = listeningmain.seekBar.getProgress();
        // At the end of the track, restart from the beginning.
        if (progress == listeningmain.pendingIndex) {
            listeningmain.progressText.setText("0:00.000");
            listeningmain.seekBar.setProgress(0);
            progress = 0;
        }
        // For example, lastIndex 5000 and progress 1200 seek to 6200, and with pendingIndex 3000
        // the remaining 1800 goes to startPlayback.
        listeningmain.mediaPlayer.seekTo(listeningmain.lastIndex + progress);
        listeningMain.startPlayback(listeningmain, listeningmain.pendingIndex - progress);
    }
}
