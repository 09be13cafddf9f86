/*
 * Handles MediaPlayer preparation for LetterMain in three modes. Modes 0 and default configure the
 * player without looping and with scale-to-fit scaling, then start, focus and immediately pause
 * the word or brush video, leaving it paused. Mode 1 resets the level of the image whose view id
 * is held in spellIndex.
 */
package adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.cz.columns.letter.LetterMain;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final LetterMain letterMain;
    public final int mode;

    public PlayerPreparedListener(LetterMain letterMain, int mode) {
        this.mode = mode;
        this.letterMain = letterMain;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Only mode 1 uses this lookup result.
        View v;
        switch (this.mode) {
            case 0:
                // Looping and scaling are set on the prepared player before the VideoView is
                // started.
                mediaPlayer.setLooping(false);
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                LetterMain letterMain = this.letterMain;
                letterMain.wordVideo.start();
                letterMain.wordVideo.requestFocus();
                letterMain.wordVideo.pause();
                return;
            case 1:
                LetterMain letterMain2 = this.letterMain;
                // spellIndex is used as a view id under rootView; a missing view or one that is
                // not an ImageView leaves everything unchanged.
                v = letterMain2.rootView.findViewById(letterMain2.spellIndex);
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageLevel(0);
                    return;
                }
                return;
            // Every mode other than 0 and 1 prepares brushVideo.
            default:
                mediaPlayer.setLooping(false);
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                LetterMain letterMain3 = this.letterMain;
                letterMain3.brushVideo.start();
                letterMain3.brushVideo.requestFocus();
                letterMain3.brushVideo.pause();
                return;
        }
    }
}
