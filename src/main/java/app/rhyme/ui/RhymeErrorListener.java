/*
 * Error callback for two players, chosen by kind. Kind 0 handles a recording playback error: it
 * shows the no-recording label, re-enables recording and resets the activity's MediaPlayer. Other
 * kinds delete the video view's file if it exists and reset the failing player.
 */
package app.rhyme.ui;

import android.media.MediaPlayer;

import com.cysaren.cz.columns.rhyme.rhymeMain;

import java.io.File;

public final class RhymeErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final rhymeMain activity;

    public RhymeErrorListener(rhymeMain activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (kind) {
            case 0: {
                rhymeMain activity = this.activity;
                activity.playMode = 0;
                activity.playRecordText.setText("无录音");
                activity.playRecordIcon.setImageLevel(0);
                activity.recordText.setText("点击录音");
                activity.recordIcon.setImageLevel(1);
                activity.mediaPlayer.reset();
                // Returning false tells MediaPlayer the error was not handled, so its
                // OnCompletionListener is called as well.
                return false;
            }
            default: {
                File file = new File(this.activity.videoView.filePath);
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                // Resets the player that reported the error, not the activity's MediaPlayer.
                mp.reset();
                return false;
            }
        }
    }
}
